/*
 * Callback delivering a frame's type code, data length and byte payload.
 */
package com.valdelix.baselibrary.listeners;

public interface OnUpdateFrameListener {
    void onUpdateFrame(int frameType, int dataLen, byte[] data);
}
