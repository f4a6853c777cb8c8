/*
 * Receives through a CLIENT UDP socket opened with port 8081 and passes the data to the given
 * listener. It never sends: loadHostAddress returns null, which makes UdpConnection.sendBuffer
 * return at once.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.listeners.OnHandleDataListener;

import java.net.InetAddress;

public class MsgUdpReceiveConnection extends UdpConnection {

    public MsgUdpReceiveConnection(OnHandleDataListener ohl) {
        super(UdpSocketType.CLIENT);
        setOnHandleDataListener(ohl);
    }

    @Override
    protected boolean isSendTaskAllowed() {
        return false;
    }

    @Override
    protected InetAddress loadHostAddress() {
        return null;
    }

    @Override
    protected int loadHostPort() {
        return 0;
    }

    @Override
    protected int loadServerPort() {
        return 8081;
    }
}
