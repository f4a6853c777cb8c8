/*
 * Callback receiving a raw byte buffer tagged with its ConnectionType and ExternalDevType.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;

public interface OnHandleDataListener {

    void onHandleData(ConnectionType t, ExternalDevType e, byte[] data);

}
