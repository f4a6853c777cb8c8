/*
 * Callback delivering a received byte buffer with a frame size value.
 */
package com.valdelix.baselibrary.listeners;

public interface OnStreamReceiveListener {

    void onReceive(byte[] data, int frameSize);
}
