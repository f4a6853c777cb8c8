/*
 * Base for TCP connections. Subclasses supply the server address and port, loadPreferences copies
 * them into fields, and openConnection resolves the address, gets a socket from NetworkManager and
 * wraps its streams in buffered streams.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.SocketConnection;
import com.valdelix.baselibrary.connect.manager.NetworkManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public abstract class TcpConnection extends SocketConnection {

    private static final int CONNECTION_TIMEOUT = 20000;

    private Socket mSocket;
    private BufferedOutputStream mOutputStream;
    private BufferedInputStream mInputStream;

    private String serverIP;
    private int serverPort;

    @Override
    protected void openConnection() throws IOException {
        // serverIP and serverPort are filled only by loadPreferences, so it must run first.
        // getByName throws UnknownHostException, an IOException, when the address cannot be
        // resolved.
        InetAddress address = InetAddress.getByName(serverIP);

        mSocket = NetworkManager.getInstance().createTcpSocket(address, serverPort, CONNECTION_TIMEOUT);
        mOutputStream = new BufferedOutputStream(mSocket.getOutputStream());
        mInputStream = new BufferedInputStream(mSocket.getInputStream());

        onConnectionOpened();
    }

    @Override
    protected int readBuffer(byte[] buf) throws IOException {
        // Returns the count read, which may be fewer than buf.length, or -1 once the server closes
        // the stream.
        return mInputStream.read(buf);
    }

    @Override
    protected void sendBuffer(byte[] buf) throws IOException {
        if (mOutputStream != null) {
            mOutputStream.write(buf);
            // Flushing after each write pushes small messages, such as heartbeats, out at once
            // instead of leaving them in the buffer. Before openConnection has run, the null check
            // drops the write.
            mOutputStream.flush();
        }
    }

    @Override
    protected void closeConnection() throws IOException {
        if (mSocket != null) {
            // Closing the socket also closes both of its streams.
            mSocket.close();
        }
    }

    @Override
    protected void loadPreferences() throws IOException {
        serverIP = loadServerIP();
        serverPort = loadServerPort();
    }

    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.TCP;
    }

    @Override
    protected ExternalDevType getExternalDevType() {
        return ExternalDevType.WIFI;
    }

    protected abstract String loadServerIP();

    protected abstract int loadServerPort();
}
