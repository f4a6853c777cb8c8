/*
 * Two callbacks, called when VR mode is opened and when it is closed.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchVRModeListener {
    void onOpen();
    void onClose();
}
