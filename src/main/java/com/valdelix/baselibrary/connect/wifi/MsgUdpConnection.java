/*
 * Sends over a SERVER-type UDP socket whose destination is set per message. sendMessage records
 * the target address and port, then queues the data, and UdpConnection.sendBuffer reads that
 * target at the moment it writes. openConnection is not overridden here, so the heartbeat only
 * runs after startHeartbeat is called. closeConnection stops the heartbeat before the socket is
 * closed.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MsgUdpConnection extends UdpConnection {


    /**
     * This stays null until the first sendMessage. While it is null, sendBuffer returns without
     * sending, so heartbeats are dropped.
     */
    private InetAddress hostAddress;
    private int hostPort;

    private byte[] localIpAddress;

    private final byte[] heartbeatData = new byte[5];
    private ScheduledExecutorService heartbeatService;

    public MsgUdpConnection(OnHandleDataListener ohl) {
        super(UdpSocketType.SERVER);
        setOnHandleDataListener(ohl);
    }

    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }

    @Override
    protected InetAddress loadHostAddress() {
        return hostAddress;
    }

    @Override
    protected int loadHostPort() {
        return hostPort;
    }

    @Override
    protected int loadServerPort() {
        // SERVER sockets are created without a port, so this value is not used when opening.
        return 0;
    }

    @Override
    protected void closeConnection() throws IOException {

        closeHeartbeat();

        super.closeConnection();

    }

    public void setLocalIpAddress(int localIpAddress) {
        // The heartbeat copies four bytes from this array. If intToByte yields fewer, arraycopy
        // throws and the task logs the error.
        this.localIpAddress = ObjectUtils.intToByte(localIpAddress);
    }


    public void sendMessage(byte[] data, InetAddress hostAddr, int port) throws Exception {
        // The target lives in fields rather than with the data, so everything sent afterwards,
        // heartbeats included, goes to the last address and port given here.
        hostAddress = hostAddr;
        hostPort = port;
        sendMessageQueue(data);
    }

    private final Runnable heartbeatTask = () -> {
        try {
            // Ticks send nothing until setLocalIpAddress is called. The same five-byte array, one
            // marker byte plus four address bytes, is rewritten each time.
            if (localIpAddress!=null){
                heartbeatData[0] = (byte) 0x9;
                System.arraycopy(localIpAddress,0,heartbeatData,1,4);
                sendMessageQueue(heartbeatData);
            }
        } catch (Exception e) {
            LogUtils.e("MsgUdpConnection:heartbeatTask "+e.getMessage());
        }
    };

    public void startHeartbeat(){
        if (heartbeatService == null || heartbeatService.isShutdown()){
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            heartbeatService.scheduleAtFixedRate(heartbeatTask,100,1000, TimeUnit.MILLISECONDS);

        }
    }

    public void closeHeartbeat(){
        if (heartbeatService != null) {
            heartbeatService.shutdown();
            heartbeatService = null;
        }
    }
}
