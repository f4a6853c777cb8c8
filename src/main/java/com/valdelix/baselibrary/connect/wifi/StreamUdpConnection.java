/*
 * Receives stream data on a CLIENT UDP socket opened with the port given at construction and
 * passes each datagram, copied to its exact length, to an OnStreamReceiveListener. loadHostAddress
 * returns null, so buffers passed to this connection's sendBuffer are never sent. The heartbeat
 * starts on open, stops before close, and is written through BaseApplication's writeUDPCmd once a
 * second, but only after setLocalIpAddress has been called.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamUdpConnection extends UdpConnection {


    private byte[] localIpAddress;

    /**
     * One marker byte followed by the four bytes of localIpAddress, rewritten in place on every
     * tick.
     */
    private final byte[] heartbeatData = new byte[5];
    private ScheduledExecutorService heartbeatService;

    private final int serverPort;
    private final OnStreamReceiveListener onStreamReceiveListener;

    public StreamUdpConnection(int serverPort, OnStreamReceiveListener onStreamReceiveListener) {
        super(UdpSocketType.CLIENT);
        this.serverPort = serverPort;
        this.onStreamReceiveListener = onStreamReceiveListener;

    }

    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }

    @Override
    protected InetAddress loadHostAddress() {
        // Returning null makes UdpConnection.sendBuffer drop every buffer handed to it.
        return null;
    }

    @Override
    protected int loadHostPort() {
        return 0;
    }

    @Override
    protected int loadServerPort() {
        return serverPort;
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

        LogUtils.i("关闭 Udp Video Stream通信");

    }

    @Override
    protected void onHandleData(int size, byte[] buf) {
        if (onStreamReceiveListener != null) {
            // Exactly size bytes are copied. For example, a 1400-byte datagram read into a larger
            // buffer yields a 1400-byte array, so the listener gets its own array whose length
            // equals size.
            byte[] temp = new byte[size];
            System.arraycopy(buf, 0, temp, 0, size);
            onStreamReceiveListener.onReceive(temp, size);
        }
    }



    public void setLocalIpAddress(int localIpAddress) {
        this.localIpAddress = ObjectUtils.intToByte(localIpAddress);
    }

    private final Runnable heartbeatTask = () -> {
        try {
            // Ticks send nothing until setLocalIpAddress is called. If intToByte yields fewer than
            // four bytes, arraycopy throws and the error is logged.
            if (localIpAddress!=null){
                heartbeatData[0] = (byte) 0x8;
                System.arraycopy(localIpAddress,0,heartbeatData,1,4);

                BaseApplication.getInstance().writeUDPCmd(heartbeatData);
            }
        } catch (Exception e) {
            LogUtils.e("StreamUdpConnection:heartbeatTask "+e.getMessage());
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
