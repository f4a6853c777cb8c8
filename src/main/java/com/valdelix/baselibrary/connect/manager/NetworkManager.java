/*
 * Tracks the Wi-Fi network and builds sockets bound to it, so device traffic goes over Wi-Fi. On
 * API 22 and above it asks ConnectivityManager for a Wi-Fi network with internet capability and
 * stores the Network it is given. Below that it listens for Wi-Fi state broadcasts, which carry no
 * Network object. Both paths feed one private listener that updates mNetwork and reports WIFI
 * connect or disconnect to the OnDeviceConnectionListener. requestNetwork must run before the
 * socket methods can bind, and they fall back to default sockets while mNetwork is null or the API
 * level is below 22.
 */
package com.valdelix.baselibrary.connect.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.listeners.OnDeviceConnectionListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * 网络管理器
 */
public class NetworkManager {

    /**
     * Common target for both the callback path and the broadcast path, so connection handling
     * lives in one place.
     */
    private interface OnNetworkListener {
        void onConnection(final Network network);

        void onDisconnection();
    }

    private final OnNetworkListener onNetworkListener = new OnNetworkListener() {
        @Override
        public void onConnection(Network network) {
            LogUtils.d("WIFI 已连接");
            try {
                // The network is stored before the outer listener is told, so a listener that
                // opens sockets in response already gets bound ones. On the broadcast path this
                // stores null.
                mNetwork = network;
                if (onDeviceConnectionListener != null) {
                    onDeviceConnectionListener.onDeviceConnection(ExternalDevType.WIFI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnection() {
            LogUtils.d("WIFI 已断开");
            try {
                // Clearing it makes later sockets use default routing instead of a lost network.
                mNetwork = null;
                if (onDeviceConnectionListener != null) {
                    onDeviceConnectionListener.onDeviceDisconnection(ExternalDevType.WIFI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private OnDeviceConnectionListener onDeviceConnectionListener;

    private static class NetworkReceiver extends BroadcastReceiver {

        private final OnNetworkListener onNetworkListener;

        public NetworkReceiver(OnNetworkListener onNetworkListener) {
            this.onNetworkListener = onNetworkListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the CONNECTED and DISCONNECTED detailed states act; intermediate states such as
            // connecting are ignored.
            if (action != null && action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) return;
                NetworkInfo.DetailedState state = info.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED) {
                    if (this.onNetworkListener != null) {
                        // Broadcasts supply no Network, so mNetwork stays null on this path and no
                        // socket is bound.
                        onNetworkListener.onConnection(null);
                    }
                } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                    if (this.onNetworkListener != null) {
                        onNetworkListener.onDisconnection();
                    }
                }
            }
        }
    }

    /**
     * onAvailable and onLost come from the request made in requestNetwork; onLost clears the
     * stored network whichever network was lost.
     */
    private static class NetworkCallback extends ConnectivityManager.NetworkCallback {

        private final OnNetworkListener onNetworkListener;

        public NetworkCallback(OnNetworkListener onNetworkListener) {
            this.onNetworkListener = onNetworkListener;
        }

        @Override
        public void onAvailable(Network network) {
            if (onNetworkListener != null) {
                onNetworkListener.onConnection(network);
            }
        }

        @Override
        public void onLost(Network network) {
            if (onNetworkListener != null) {
                onNetworkListener.onDisconnection();
            }
        }
    }

    private final ConnectivityManager ccm;
    /**
     * True on API 22 (LOLLIPOP_MR1) and above; it picks the callback path and gates every
     * bindSocket call.
     */
    private final boolean isSdkInt;
    private NetworkReceiver mNetworkReceiver;
    private NetworkCallback mNetworkCallback;
    private Network mNetwork;

    private static volatile NetworkManager mInstance;

    public static NetworkManager getInstance() {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetworkManager();
                }
            }
        }
        return mInstance;
    }

    private NetworkManager() {
        isSdkInt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
        ccm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Any earlier registration is removed first, so repeated calls leave only one callback or
     * receiver active; the listener is overwritten as well.
     */
    public void requestNetwork(OnDeviceConnectionListener onDeviceConnectionListener) {
        this.onDeviceConnectionListener = onDeviceConnectionListener;
        unregisterNetwork();
        if (isSdkInt) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            mNetworkCallback = new NetworkCallback(onNetworkListener);
            ccm.requestNetwork(builder.build(), mNetworkCallback);
        } else {
            mNetworkReceiver = new NetworkReceiver(onNetworkListener);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BaseApplication.getInstance().registerReceiver(mNetworkReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                BaseApplication.getInstance().registerReceiver(mNetworkReceiver, filter);
            }
        }
    }

    public void unregisterNetwork() {
        if (mNetworkReceiver != null) {
            BaseApplication.getInstance().unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
        if (mNetworkCallback != null) {
            ccm.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    public DatagramSocket createUdpSocket(int port) throws IOException {
        // Created unbound by passing a null address, so it can be tied to the network before bind
        // assigns the local port.
        DatagramSocket datagramSocket = new DatagramSocket(null);
        // The field is read once, so the check and the bindSocket call use the same value even if
        // a callback clears mNetwork in between.
        Network network = mNetwork;
        if (network != null && isSdkInt)
            network.bindSocket(datagramSocket);
        datagramSocket.bind(new InetSocketAddress(port));
        return datagramSocket;
    }

    public DatagramSocket createUdpSocket() throws IOException {
        // The system picks the local port here.
        DatagramSocket datagramSocket = new DatagramSocket();
        if (mNetwork != null && isSdkInt)
            mNetwork.bindSocket(datagramSocket);
        return datagramSocket;
    }

    public Socket createTcpSocket(InetAddress address, int port, int timeout) throws IOException {
        Socket socket;
        if (mNetwork != null && isSdkInt) {
            socket = new Socket();
            try {
                // The socket is bound to the network before it connects; if either step fails it
                // is closed before the exception is rethrown, so it does not leak.
                mNetwork.bindSocket(socket);
                socket.connect(new InetSocketAddress(address, port), timeout);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return socket;
        } else {
            // With no stored network, or below API 22, the plain constructor connects over default
            // routing.
            return new Socket(address, port);
        }
    }

    public Socket createTcpSocket(String host, int port) throws IOException {
        Socket socket;
        if (mNetwork != null && isSdkInt) {
            socket = new Socket();
            try {
                mNetwork.bindSocket(socket);
                // Connects with no timeout, unlike the InetAddress overload.
                socket.connect(new InetSocketAddress(host, port));
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return socket;
        } else {
            return new Socket(host, port);
        }
    }

    public SocketFactory getSocketFactory() {
        if (mNetwork != null && isSdkInt) {
            // Sockets from this factory are bound to the stored network, for code that takes a
            // SocketFactory instead of a Socket.
            return mNetwork.getSocketFactory();
        } else {
            return SocketFactory.getDefault();
        }
    }

}
