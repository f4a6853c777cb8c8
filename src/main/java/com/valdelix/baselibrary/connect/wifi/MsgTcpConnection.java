/*
 * Opens a TCP connection to a server address and port fixed at construction and registers the
 * given OnHandleDataListener with the base class. While the connection is open, it queues a fixed
 * 12-byte heartbeat once a second. The socket is opened before the heartbeat starts, and the
 * heartbeat stops before the socket closes, so no tick runs against a missing or closed stream.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MsgTcpConnection extends TcpConnection {

    private final String serverIp;
    private final int serverPort;

    private ScheduledExecutorService heartbeatService;
    /**
     * The same array is sent unchanged on every tick.
     */
    private final byte[] heartbeatData = new byte[]{
            (byte) 0,
            (byte) 1,
            (byte) 2,
            (byte) 3,
            (byte) 4,
            (byte) 5,
            (byte) 6,
            (byte) 7,
            (byte) 8,
            (byte) 9,
            (byte) 0x25,
            (byte) 0x25
    };

    public MsgTcpConnection(OnHandleDataListener ohl, String serverIp, int serverPort){
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        setOnHandleDataListener(ohl);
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

        LogUtils.i("关闭TCP通信");

    }

    //心跳包发送
    private final Runnable heartbeatTask = () -> {
        try {
            sendMessageQueue(heartbeatData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public void startHeartbeat(){
        // A new executor is created only when none exists or the old one was shut down, so
        // repeated calls do not schedule a second heartbeat. The first send comes 100 ms after the
        // call, then one every 1000 ms.
        if (heartbeatService == null || heartbeatService.isShutdown()){
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            heartbeatService.scheduleAtFixedRate(heartbeatTask,100,1000, TimeUnit.MILLISECONDS);
        }
    }

    public void closeHeartbeat(){
        if (heartbeatService != null) {
            // shutdown cancels the pending periodic runs, and clearing the field lets
            // startHeartbeat create a fresh executor the next time the connection opens.
            heartbeatService.shutdown();
            heartbeatService = null;
        }
    }

}
