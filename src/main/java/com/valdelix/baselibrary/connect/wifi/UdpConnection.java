/*
 * Base for UDP connections. It opens either a SERVER socket created without a port or a CLIENT
 * socket using the port from loadServerPort. Each readBuffer call receives one datagram, and each
 * sendBuffer call sends one datagram to the address and port the subclass reports at that moment.
 * The socket sits in an AtomicReference so that reading and sending threads see the one set by
 * openConnection.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.SocketConnection;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

/**
 * UDP连接基类.
 */
public abstract class UdpConnection extends SocketConnection {

    public enum UdpSocketType {
        SERVER,
        CLIENT
    }

    private UdpSocketType socketType = UdpSocketType.CLIENT;


    private final AtomicReference<DatagramSocket> socketRef = new AtomicReference<>();

    public UdpConnection(UdpSocketType uType) {
        socketType = uType;
    }

    @Override
    protected void openConnection() throws IOException {
        // TODO SERVER 不需要 serverPort
        DatagramSocket socket = socketType == UdpSocketType.SERVER ?
                NetworkManager.getInstance().createUdpSocket() :
                NetworkManager.getInstance().createUdpSocket(serverPort);

        socketRef.set(socket);
        onConnectionOpened();
    }



    @Override
    protected void sendBuffer(byte[] buf) throws IOException {
        DatagramSocket socket = socketRef.get();
        if (socket == null) {
            return;
        }
        InetAddress targetAddress = loadHostAddress();
        int targetPort = loadHostPort();
        // A null target means the subclass has nowhere to send (e.g. before
        // MsgUdpConnection.sendMessage has run), so the buffer is dropped without error.
        if (targetAddress == null) {
            return;
        }

        if (sendPacket == null) {
            sendPacket = new DatagramPacket(buf, buf.length, targetAddress, targetPort);
        } else {
            // Because the packet is reused, every send rewrites data, address and port together,
            // and offset 0 with buf.length sends the whole buffer.
            sendPacket.setData(buf, 0, buf.length);
            sendPacket.setAddress(targetAddress);
            sendPacket.setPort(targetPort);
        }

        socket.send(sendPacket);
    }

    @Override
    protected int readBuffer(byte[] buf) throws IOException {
        DatagramSocket socket = socketRef.get();
        if (socket == null) {
            return 0;
        }
        if (receivePacket == null) {
            receivePacket = new DatagramPacket(buf, buf.length);
        } else {
            // setData(buf) also resets the length to buf.length. Without it, the shorter length
            // left by the previous datagram would cap the next receive.
            receivePacket.setData(buf);
        }
        socket.receive(receivePacket);

        // This is the received datagram's size, e.g. 200 for a 200-byte datagram even if buf holds
        // 2048 bytes. Bytes beyond buf.length are dropped by receive.
        return receivePacket.getLength();
    }

    @Override
    protected void closeConnection() throws IOException {
        DatagramSocket socket = socketRef.get();
        if (socket != null) {
            socket.close();
        }

        LogUtils.i("关闭UDP通信");

    }

    @Override
    protected void loadPreferences() throws IOException {
        // TODO SERVER 不需要 serverPort
        serverPort = loadServerPort();
    }


    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.UDP;
    }

    @Override
    protected ExternalDevType getExternalDevType() {
        return ExternalDevType.WIFI;
    }

    /**
     * Each packet is created on the first call of its method and reused after that.
     */
    private DatagramPacket sendPacket, receivePacket;
    private int serverPort;

    protected abstract int loadServerPort();

    protected abstract InetAddress loadHostAddress();

    protected abstract int loadHostPort();

}
