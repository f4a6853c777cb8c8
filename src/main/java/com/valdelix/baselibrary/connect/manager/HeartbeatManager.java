/*
 * Keeps one CommHeartbeat for the whole process behind a lazily created singleton and forwards the
 * listener, connecting, heartbeat and liveness calls to it, so every caller shares the same
 * heartbeat state.
 */
package com.valdelix.baselibrary.connect.manager;

import com.valdelix.baselibrary.connect.CommHeartbeat;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;

/**
 * 心跳管理
 */
public class HeartbeatManager {

    private static volatile HeartbeatManager mInstance;

    public static HeartbeatManager getInstance() {
        if (mInstance == null) {
            synchronized (HeartbeatManager.class) {
                if (mInstance == null) {
                    mInstance = new HeartbeatManager();
                }
            }
        }
        return mInstance;
    }

    private CommHeartbeat mCommHeartbeat = null;

    /**
     * Private, so the only instance is the one getInstance creates, which makes the CommHeartbeat
     * a single shared object.
     */
    private HeartbeatManager() {
        //心跳对象实例化
        mCommHeartbeat = new CommHeartbeat();
    }

    public void setOnHeartbeatListener(OnHeartbeatListener listener) {
        if (mCommHeartbeat != null) {
            mCommHeartbeat.setOnHeartbeatListener(listener);
        }
    }

    public void connecting() {
        if (mCommHeartbeat != null) {
            mCommHeartbeat.connecting();//连接中
        }
    }

    public void heartbeat() {
        if (mCommHeartbeat != null) {
            mCommHeartbeat.onHeartbeat();//心跳
        }
    }

    /**
     * Returns false when no heartbeat object exists; otherwise CommHeartbeat decides.
     */
    public boolean isConnectionAlive() {
        if (mCommHeartbeat == null)
            return false;
        return mCommHeartbeat.isConnectionAlive();
    }

}
