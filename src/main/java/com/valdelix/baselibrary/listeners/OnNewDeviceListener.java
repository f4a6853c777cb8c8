/*
 * Callbacks for starting the heartbeat and for a new device of a given type.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.connect.ExternalDevType;

public interface OnNewDeviceListener {

    void onStartHeartbeat();

    void onNewDevice(ExternalDevType dType);

}
