/*
 * Callback pair reporting that an external device of a given ExternalDevType connected or
 * disconnected.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.connect.ExternalDevType;

public interface OnDeviceConnectionListener {

    void onDeviceConnection(ExternalDevType dType);

    void onDeviceDisconnection(ExternalDevType dType);

}
