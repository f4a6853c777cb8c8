/*
 * Keeps one shared video stream link to the device and hands its bytes to a VideoStreamHandle for
 * decoding. connect() moves the state from DISCONNECTED to CONNECTING and starts a single-thread
 * task that checks for a device every 2000 ms. When a device is present, the task switches to
 * CONNECTED, stops itself, opens the USB, TCP or UDP channel and creates the handle. Bytes from
 * any channel pass through one listener that forwards them only while CONNECTED. A
 * COMMUNICATION_LOST event restarts the task, and disconnect() stops it and releases the channel
 * and handle.
 */
package com.valdelix.baselibrary.connect.stream;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.usb.MsgUsbConnection;
import com.valdelix.baselibrary.connect.wifi.StreamTcpConnection;
import com.valdelix.baselibrary.connect.wifi.StreamUdpConnection;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.NotifyEvent;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频流统一接口
 */
public class StreamVideoManager {
    /**
     * volatile is needed for the double-checked locking in getInstance(), so other threads see a
     * fully built instance.
     */
    private static volatile StreamVideoManager mInstance = null;

    /**
     * Values held in mConnectionStatus: CONNECTING means the polling task is waiting for a device,
     * and CONNECTED means a channel has been opened.
     */
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    /**
     * Period in milliseconds of the polling task, so a returning device is noticed within about
     * two seconds.
     */
    private static final int CONNECT_TIMEOUT = 2000;//连接超时时间

    private OnUpdateFrameListener onUpdateFrameListener;

    private StreamTcpConnection mStreamTcpConnection;
    private StreamUdpConnection mStreamUdpConnection;
    private MsgUsbConnection mMsgUsbConnection;

    private VideoStreamHandle mVideoStreamHandle;

    //连接状态
    private final AtomicInteger mConnectionStatus = new AtomicInteger(DISCONNECTED);
    //执行线程
    private ScheduledExecutorService mExecutorService;

    /**
     * Registering at creation lets COMMUNICATION_LOST reach onReceiveNotifyEvent even before the
     * first connect().
     */
    private StreamVideoManager() {
        EventBus.getDefault().register(this);
    }


    public static StreamVideoManager getInstance() {
        if (mInstance == null) {
            synchronized (StreamVideoManager.class) {
                if (mInstance == null) {
                    mInstance = new StreamVideoManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * 生成连接
     *
     * @param ip    飞控IP
     * @param port  视频流端口
     * @param myIpAddress 本机IP，UDP专属
     */
    public void generateConnection(String ip, int port,int myIpAddress) {

        // Each transport is built only once, so later calls with a new ip or port keep the
        // existing object; the UDP link gets only the local port and local address, not the peer
        // ip.
        if (PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
            if (mStreamTcpConnection == null) {
                mStreamTcpConnection = new StreamTcpConnection(ip, port, onStreamReceiveListener);
            }
        } else if (PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
            if (mStreamUdpConnection == null) {
                mStreamUdpConnection = new StreamUdpConnection(port, onStreamReceiveListener);
                mStreamUdpConnection.setLocalIpAddress(myIpAddress);
            }
        }
    }


    /**
     * Replaces any earlier USB connection and routes its stream into the shared listener; a null
     * argument throws at the listener call.
     */
    public void setMsgUsbConnection(MsgUsbConnection msgUsbConnection) {
        mMsgUsbConnection = msgUsbConnection;
        mMsgUsbConnection.setOnStreamReceiveListener(onStreamReceiveListener);
    }


    /**
     * 主动开启对视频流的连接
     */
    public void connect() {
        LogUtils.d("mConnectionStatus = ", mConnectionStatus.get());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only the DISCONNECTED to CONNECTING transition starts the task, so repeated connect()
        // calls while connecting or connected do nothing.
        if (mConnectionStatus.compareAndSet(DISCONNECTED, CONNECTING)) {
            startConnectionTask();
        }
    }


    /**
     * 主动停止视频流
     */
    public void disconnect() {
        // After this the singleton no longer receives COMMUNICATION_LOST until a later connect()
        // registers it again.
        EventBus.getDefault().unregister(this);
        // The status is cleared before the channel closes, so the receive listener stops
        // forwarding bytes to a handle that is about to be released.
        mConnectionStatus.set(DISCONNECTED);
        stopConnectionTask();
        closeConnection();
    }


    @Subscribe
    public void onReceiveNotifyEvent(NotifyEvent event) {
        switch (event) {
            case COMMUNICATION_LOST:
                // Polling restarts only from CONNECTED. The task then closes the channel once no
                // device is found and reopens it when the device returns. Ticks that still see a
                // device leave the state unchanged.
                if (mConnectionStatus.get() == CONNECTED) {
                    LogUtils.d("通信丢失，执行检测线程");
                    startConnectionTask();
                }
                break;
        }
    }


    /**
     * 创建检测线程
     */
    private void startConnectionTask() {
        // A new executor is made only when none is live, so calls from both connect() and the
        // event do not start two pollers; the first run comes after 10 ms, then one every
        // CONNECT_TIMEOUT.
        if (mExecutorService == null || mExecutorService.isShutdown() || mExecutorService.isTerminated()) {

            LogManager.getInstance().addDisplayLog("创建视频流检测线程");
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.scheduleAtFixedRate(mConnectionTask, 10, CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 停止检测线程
     */
    private void stopConnectionTask() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            LogManager.getInstance().addDisplayLog("关闭视频流检测线程");
            // shutdown() lets a tick that is already running finish, which matters because
            // openConnection() calls this from inside the task; clearing the field lets
            // startConnectionTask() build a fresh executor.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }


    /**
     * Polling body: while the video stream setting is off, each tick returns early and the task
     * keeps running without opening anything.
     */
    private final Runnable mConnectionTask = new Runnable() {
        @Override
        public void run() {
            //是否需要获取视频流
            if (!ConfigureInfo.GET_VIDEO_STREAM) return;
            openConnection();
        }
    };


    /**
     * 处理数据流
     */
    private final OnStreamReceiveListener onStreamReceiveListener = new OnStreamReceiveListener() {
        @Override
        public void onReceive(byte[] buffer, int length) {
            // The field is copied to a local, so a concurrent closeConnection() that nulls it
            // between the check and the call cannot cause a NullPointerException.
            VideoStreamHandle handle = mVideoStreamHandle;
            if (handle != null && mConnectionStatus.get() == CONNECTED) {
                handle.addVideoStream(buffer, length);
            }
        }
    };


    /**
     * 开启连接
     */
    private void openConnection() {
        //设备是否连接
        if (!BaseApplication.getInstance().hasDevice()) {
            // With no device, the status falls back to CONNECTING and any open channel is closed,
            // so the next tick that sees the device passes the compare-and-set below and reopens
            // it.
            String logString = String.format(Locale.ENGLISH, "等待设备连接恢复后，连接视频流通道 Status = %d", mConnectionStatus.get());
            LogManager.getInstance().addDisplayLog(logString);
            mConnectionStatus.set(CONNECTING);
            closeConnection();
            return;
        }

        // The compare-and-set lets only one tick open the channel, and polling stops right after
        // because the link now counts as up.
        if (mConnectionStatus.compareAndSet(CONNECTING, CONNECTED)) {
            LogManager.getInstance().addDisplayLog("设备连接，开始连接视频流通道");
            stopConnectionTask();
            // USB is chosen from the application's current link type; otherwise
            // PlayInfo.transportMode picks TCP or UDP, and a channel that was never created is
            // skipped.
            if (BaseApplication.getInstance().isUsbConnection()) {
                if (mMsgUsbConnection != null) {
                    mMsgUsbConnection.openVideoStream();
                }
            } else {
                if (PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
                    if (mStreamTcpConnection != null) {
                        mStreamTcpConnection.connect();
                    }
                } else if (PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
                    if (mStreamUdpConnection != null) {
                        mStreamUdpConnection.connect();
                    }
                }

            }
            // The handle is created after the channel opens, and bytes that arrive before that are
            // dropped by the listener because the field is still null.
            if (mVideoStreamHandle == null) {
                mVideoStreamHandle = new VideoStreamHandle(onUpdateFrameListener);
                mVideoStreamHandle.create();
            }
        }
    }


    /**
     * 释放资源
     */
    private void closeConnection() {
        // The channel to close is picked from the link type and transport mode at the moment of
        // closing, and TCP or UDP is disconnected only when it reports connected.
        if (BaseApplication.getInstance().isUsbConnection()) {
            if (mMsgUsbConnection != null) {
                mMsgUsbConnection.closeVideoStream();
            }
        } else {
            if (PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
                if (mStreamTcpConnection != null && mStreamTcpConnection.isConnected()) {
                    mStreamTcpConnection.disconnect();
                }
            } else if (PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
                if (mStreamUdpConnection != null && mStreamUdpConnection.isConnected()) {
                    mStreamUdpConnection.disconnect();
                }
            }
        }

        // Clearing the handle means the next successful openConnection() builds a new one, which
        // sets up the native stream and decoders again.
        if (mVideoStreamHandle != null) {
            mVideoStreamHandle.release();
            mVideoStreamHandle = null;
        }
    }



    /**
     * Both flags reach only a live handle; calls made before a channel opens or after a close are
     * dropped, and a new handle starts with both false.
     */
    public void setRequestIFrame(boolean requestIFrame) {
        if (mVideoStreamHandle != null) {
            mVideoStreamHandle.setRequestIFrame(requestIFrame);
        }
    }

    public void setWaitIFrame(boolean waitIFrame) {
        if (mVideoStreamHandle != null) {
            mVideoStreamHandle.setWaitIFrame(waitIFrame);
        }
    }


    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }


    /**
     * Only the TCP connection has heartbeat data to change; UDP and USB links are left alone.
     */
    public void changeHeart() {
        if (mStreamTcpConnection != null) {
            mStreamTcpConnection.changeHeartbeatData();
        }
    }
}
