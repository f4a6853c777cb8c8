/*
 * Receives a stream over TCP from a server address and port fixed at construction, handing each
 * received chunk to an OnStreamReceiveListener instead of a handle-data listener. While the
 * connection is open, it queues one of two 11-byte heartbeats every second, and
 * changeHeartbeatData picks which one from the static PlayInfo.cameraIndex. The heartbeat starts
 * after the socket opens and stops before it closes.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamTcpConnection extends TcpConnection {

    private final String serverIp;
    private final int serverPort;
    private OnStreamReceiveListener onStreamReceiveListener;

    private ScheduledExecutorService heartbeatService;
    private final byte[] heart28 = new byte[]{
            (byte) 0x1,
            (byte) 0x2,
            (byte) 0x3,
            (byte) 0x4,
            (byte) 0x5,
            (byte) 0x6,
            (byte) 0x7,
            (byte) 0x8,
            (byte) 0x9,
            (byte) 0x28,
            (byte) 0x28
    };
    private final byte[] heart30 = new byte[]{
            (byte) 0x1,
            (byte) 0x2,
            (byte) 0x3,
            (byte) 0x4,
            (byte) 0x5,
            (byte) 0x6,
            (byte) 0x7,
            (byte) 0x8,
            (byte) 0x9,
            (byte) 0x30,
            (byte) 0x30
    };
    /**
     * The task reads this field on every tick, so a change made by changeHeartbeatData takes
     * effect from the next send.
     */
    private byte[] heartbeatData = heart28;

    public StreamTcpConnection(String serverIp, int serverPort, OnStreamReceiveListener onStreamReceiveListener){
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.onStreamReceiveListener = onStreamReceiveListener;
    }

    @Override
    protected int loadServerPort() {
        return serverPort;
    }

    @Override
    protected String loadServerIP() {
        return serverIp;
    }

    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }

    @Override
    protected void openConnection() throws IOException {
        super.openConnection();
        startHeartbeat();
    }


    @Override
    protected void closeConnection() throws IOException {

        closeHeartbeat();

        super.closeConnection();

        LogUtils.i("关闭 Tcp Video Stream通信");

    }

    @Override
    protected void onHandleData(int size, byte[] buf) {
        // buf is passed on without copying, unlike StreamUdpConnection. Note that onReceive takes
        // the buffer first and the size second.
        if (onStreamReceiveListener != null) {
            onStreamReceiveListener.onReceive(buf, size);
        }
    }

    //心跳包发送
    private final Runnable heartbeatTask = () -> {
        // Exceptions are caught so the fixed-rate schedule keeps running; an uncaught one would
        // suppress all later runs.
        try {
            sendMessageQueue(heartbeatData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    private void startHeartbeat(){
        // This guard prevents scheduling twice. The first send comes after 100 ms, then one every
        // 1000 ms.
        if (heartbeatService == null || heartbeatService.isShutdown()){
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            heartbeatService.scheduleAtFixedRate(heartbeatTask,100,1000, TimeUnit.MILLISECONDS);
        }
    }

    private void closeHeartbeat(){
        if (heartbeatService != null) {
            heartbeatService.shutdown();
            heartbeatService = null;
        }
    }


    public void changeHeartbeatData() {
        // A cameraIndex of 0 selects heart28, and any other value (e.g. 1) selects heart30.
        // Nothing here reads cameraIndex on its own, so call this method after cameraIndex
        // changes.
        if (PlayInfo.cameraIndex == 0){
            heartbeatData = heart28;
        }else {
            heartbeatData = heart30;
        }
    }
}
