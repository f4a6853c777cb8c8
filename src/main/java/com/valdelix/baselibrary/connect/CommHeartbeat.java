/*
 * Tracks whether a peer is still alive from its incoming heartbeats, using a one-shot timeout
 * posted on a Handler. connecting() arms it, each onHeartbeat() call moves to NORMAL and re-arms
 * it, and a firing timeout moves to LOST and re-arms it. Each success, recovery or loss goes to
 * the optional listener and to the default EventBus.
 */
package com.valdelix.baselibrary.connect;

import android.os.Handler;

import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.NotifyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 通信心跳
 */
public class CommHeartbeat {
    //连接成功或恢复超时执行时间
    private final static long HEARTBEAT_NORMAL_TIMEOUT = 10000L;
    //连接丢失执行时间
    private final static long HEARTBEAT_LOST_TIMEOUT = 15000L;
    //连接初始化超时时间设置
    private final static long CONNECTION_TIMEOUT = 10000L;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, so the timeout
     * runs on that thread and the object must be built on a thread with a Looper.
     */
    private final Handler watchdog = new Handler();//监视器

    /**
     * 连接状态：
     * HEARTBEAT_NONE：尚未收到过一包心跳
     * HEARTBEAT_NONE -> HEARTBEAT_NORMAL ：连接成功
     * HEARTBEAT_LOST -> HEARTBEAT_NORMAL ：从连接断开中重新恢复
     * HEARTBEAT_NORMAL -> HEARTBEAT_LOST ：连接中断
     */
    enum HeartbeatState {
        HEARTBEAT_NONE, HEARTBEAT_NORMAL, HEARTBEAT_LOST
    }

    private HeartbeatState heartbeatState = HeartbeatState.HEARTBEAT_NONE;

    /**
     * One shared Runnable instance, so that removeCallbacks can find and cancel the pending post.
     */
    private final Runnable watchdogCallback = this::onHeartbeatTimeout;

    private OnHeartbeatListener onHeartbeatListener;

    public void setOnHeartbeatListener(OnHeartbeatListener onHeartbeatListener) {
        this.onHeartbeatListener = onHeartbeatListener;
    }

    /**
     * Re-arms itself with 15 s, so while heartbeats stay absent the loss is reported again every
     * 15 s. It also fires from NONE after connecting(), and the first heartbeat then reports a
     * restore, not a success.
     */
    private void onHeartbeatTimeout() {
        LogManager.getInstance().addDisplayLog("客户端心跳：连接丢失");
        if (onHeartbeatListener != null) {
            onHeartbeatListener.onCommunicationLost();
        }
        EventBus.getDefault().post(NotifyEvent.COMMUNICATION_LOST);
        heartbeatState = HeartbeatState.HEARTBEAT_LOST;
        restartWatchdog(HEARTBEAT_LOST_TIMEOUT);
    }

    /**
     * In NORMAL no case matches, so the heartbeat only pushes the deadline back another 10 s.
     */
    public void onHeartbeat() {
        switch (heartbeatState) {
            case HEARTBEAT_NONE:
                LogManager.getInstance().addDisplayLog("客户端心跳：连接成功");
                if (onHeartbeatListener != null) {
                    onHeartbeatListener.onCommunicationSuccess();
                }
                EventBus.getDefault().post(NotifyEvent.COMMUNICATION_SUCCESS);
                break;
            case HEARTBEAT_LOST:
                LogManager.getInstance().addDisplayLog("客户端心跳：连接断开后，重新恢复");
                if (onHeartbeatListener != null) {
                    onHeartbeatListener.onCommunicationRestore();
                }
                EventBus.getDefault().post(NotifyEvent.COMMUNICATION_RESTORE);
                break;
        }

        heartbeatState = HeartbeatState.HEARTBEAT_NORMAL;
        restartWatchdog(HEARTBEAT_NORMAL_TIMEOUT);
    }

    /**
     * Cancelling first keeps at most one timeout pending.
     */
    private void restartWatchdog(long delay) {
        watchdog.removeCallbacks(watchdogCallback);
        watchdog.postDelayed(watchdogCallback, delay);
    }

    /**
     * 连接建立阶段，启动超时定时器
     */
    public void connecting() {
        restartWatchdog(CONNECTION_TIMEOUT);
    }

    public boolean hasHeartbeat() {
        return (heartbeatState != HeartbeatState.HEARTBEAT_NONE);
    }

    public boolean isConnectionAlive() {
        return (heartbeatState == HeartbeatState.HEARTBEAT_NORMAL);
    }

}
