/*
 * Runs a connection's lifecycle on a four-thread pool around open, read, send and close hooks that
 * a subclass supplies. connect() moves DISCONNECTED to CONNECTING and runs loadPreferences then
 * openConnection. The subclass then calls onConnectionOpened to reach CONNECTED, which starts a
 * read loop and, if allowed, a send loop that drains the packet queue. A failure in these tasks,
 * or a call to disconnect(), closes the link and returns the status to DISCONNECTED.
 */
package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @apiNote 通用通信binder封装 <br/>
 * 主要是任务调度，和UI通知
 */
public abstract class SocketConnection {

    private ExecutorService mExecutorManager;
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    //连接成功
    public static final int CONNECTED = 2;

    /**
     * Atomic so the pool threads and callers see one state; the compareAndSet steps let only one
     * caller start a connection or start the message tasks.
     */
    private final AtomicInteger mConnectionStatus = new AtomicInteger(DISCONNECTED);

    //数据包发送缓存
    private final LinkedBlockingQueue<byte[]> mPacketsToSend = new LinkedBlockingQueue<>();

    /**
     * Monitor the send loop waits on and sendMessageQueue notifies; the empty check and the wait
     * both run under it, so a notify cannot slip in between them.
     */
    private final Object lockSendLoop = new Object();

    /**
     * 1 MiB read buffer, allocated once per read loop and reused for every read.
     */
    private static final int READ_BUFFER_SIZE = 1048576;

    protected OnHandleDataListener onHandleDataListener;

    //是否启动发送任务
    protected abstract boolean isSendTaskAllowed();

    //加载配置
    protected abstract void loadPreferences() throws IOException;

    protected abstract ConnectionType getConnectionType();

    protected abstract ExternalDevType getExternalDevType();

    //步骤1 对应的具体连接操作
    protected abstract void openConnection() throws IOException;

    //发送数据
    protected abstract void sendBuffer(byte[] message) throws IOException;

    //读取数据
    protected abstract int readBuffer(byte[] buffer) throws IOException;

    //关闭连接
    protected abstract void closeConnection() throws IOException;

    /**
     * 初始化连接操作
     */
    public void connect() {
        // A second connect() while CONNECTING or CONNECTED fails the compare and does nothing.
        if (mConnectionStatus.compareAndSet(DISCONNECTED, CONNECTING)) {
            // 任务调度
            if (mExecutorManager == null) {
                // Created lazily because disconnect() shuts the pool down and sets it to null.
                mExecutorManager = Executors.newScheduledThreadPool(4);
            }
            mExecutorManager.submit(mConnectingTask);
        }
    }

    // 连接建立阶段
    private final Runnable mConnectingTask = () -> {
        try {
            loadPreferences();
            openConnection();
        } catch (IOException e) {
            // Reported only while not yet DISCONNECTED, so failures caused by a close already done
            // stay silent.
            if (mConnectionStatus.get() != DISCONNECTED) {
                reportError(e);
            }
            disconnect();
        }

        LogUtils.d("Exiting ConnectingTask thread.");
    };


    /**
     * 建立连接成功后,
     * 1.需要开启本机监听任务,监听服务器端发回的Message包
     * 2.发送本机的Message包
     */
    protected void onConnectionOpened() {
        // Only a link still CONNECTING moves on, so a late or repeated call starts no second read
        // loop.
        if (mConnectionStatus.compareAndSet(CONNECTING, CONNECTED)) {
            mExecutorManager.submit(mMessageManagerTask);
        }
    }

    protected void onConnectionFailed(Exception e) {
        reportError(e);
        disconnect();
    }

    /**
     * 启动接收数据线程，发送数据线程
     */
    private final Runnable mMessageManagerTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (isSendTaskAllowed()) {
                    mExecutorManager.submit(mSendMessageTask);
                }

                //接收数据线程
                byte[] buffer = new byte[READ_BUFFER_SIZE];

                // 接收数据不要使用while(true)
                while (mConnectionStatus.get() == CONNECTED) {
                    // 读取接收到指令,并回调接口
                    int bufferSize = readBuffer(buffer);
                    // Non-positive counts are skipped; the loop keeps reading until the status
                    // leaves CONNECTED.
                    if (bufferSize > 0) {
                        onHandleData(bufferSize, buffer);
                    }
                }
            } catch (final IOException e) {
                if (mConnectionStatus.get() != DISCONNECTED) {
                    reportError(e);
                }
            } finally {
                // Any exit, normal or by exception, tears the link down.
                disconnect();
                LogUtils.d("Exiting MessageManagerTask thread.");
            }
        }
    };

    /**
     * 发送消息实现
     */

    private final Runnable mSendMessageTask = () -> {
        try {
            while (mConnectionStatus.get() == CONNECTED) {
                synchronized (lockSendLoop) {
                    // The wait ends on a notify from sendMessageQueue or on the interrupt from
                    // shutdownNow in disconnect(), which arrives as InterruptedException; a status
                    // change alone does not wake it.
                    while (mPacketsToSend.isEmpty() && mConnectionStatus.get() == CONNECTED) {
                        lockSendLoop.wait();
                    }
                }

                // Rechecked after waking, so a queued packet is not written once the link has left
                // CONNECTED.
                if (mConnectionStatus.get() == CONNECTED) {
                    byte[] preMessage = mPacketsToSend.poll();
                    if (preMessage != null) {
                        sendBuffer(preMessage);
                    }
                }
            }
        } catch (IOException e) {
            reportError(e);
        } catch (InterruptedException e) {
            reportError(e);
        } finally {
            disconnect();
            LogUtils.d("Exiting SendMessageTask thread.");
        }
    };


    /**
     * 关闭连接实现
     */
    private final Runnable mDisconnectedTask = () -> {
        try {
            closeConnection();
        } catch (IOException e) {
            reportError(e);
        } finally {
            // The status becomes DISCONNECTED only here, after closeConnection, even when closing
            // fails; until then connect() is refused.
            mConnectionStatus.set(DISCONNECTED);

            LogUtils.d("Exiting DisconnectedTask thread.");
        }
    };

    /**
     * 彻底关闭实现
     */
    public synchronized void disconnect() {
        if (mConnectionStatus.get() == DISCONNECTED)
            return;

        if (mExecutorManager == null) {
            return;
        }

        // shutdown still runs the close task already queued but takes no new tasks. Running loops
        // get 300 ms and are then interrupted by shutdownNow. When called from one of the pool's
        // own tasks, that task is still running, so the full 300 ms passes first.
        mExecutorManager.submit(mDisconnectedTask);
        mExecutorManager.shutdown();

        try {
            // Wait a bit to let threads stop before manager stops.
            boolean isFinished = mExecutorManager.awaitTermination(300, TimeUnit.MILLISECONDS);
            if (!isFinished) {
                mExecutorManager.shutdownNow();
            }
        } catch (Exception e) {
            reportError(e);
            mExecutorManager.shutdownNow();
            Thread.currentThread().interrupt();
        } finally {
            // Cleared on every path, so the next connect() builds a fresh pool.
            mExecutorManager = null;
        }

        LogUtils.d("Exiting disconnect");
    }

    /**
     * 连接状态
     *
     * @return 返回连接状态
     */
    public int getConnectionStatus() {
        return mConnectionStatus.get();
    }

    /**
     * 判断是否已连接
     *
     * @return 是否已连接
     */
    public boolean isConnected() {
        return mConnectionStatus.get() == CONNECTED;
    }

    /**
     * 判断是否正在连接
     *
     * @return 是否正在连接
     */
    public boolean isConnecting() {
        return mConnectionStatus.get() == CONNECTING;
    }

    /**
     * 放入消息到发送队列
     */
    public void sendMessageQueue(byte[] sendBytes) {
        synchronized (lockSendLoop) {
            // The queue has no set capacity, so its limit is Integer.MAX_VALUE. Packets offered
            // while disconnected stay queued and are sent once a send loop runs again.
            if (!mPacketsToSend.offer(sendBytes)) {
                LogUtils.e("Send Message queue is full!");
            }
            lockSendLoop.notify();
        }
    }

    /**
     * 处理接收到的消息
     *
     * @param bufferSize 实际收到的数据长度
     * @param rawData    收到的数据
     */
    protected void onHandleData(int bufferSize, byte[] rawData) {

        // Copies only the bytes read, e.g. a 5-byte read gives a 5-byte array, so the listener
        // keeps its data while the buffer is reused.
        byte[] data = Arrays.copyOf(rawData, bufferSize);
        if (onHandleDataListener != null) {
            onHandleDataListener.onHandleData(getConnectionType(), getExternalDevType(), data);
        }
    }


    public void setOnHandleDataListener(OnHandleDataListener onHandleDataListener) {
        this.onHandleDataListener = onHandleDataListener;
    }

    protected void reportError(Exception e) {
        //日志输出
        LogUtils.e(e.getMessage());
        //UI通知
        LogManager.getInstance().addExceptionLog(e.getMessage());
    }

}
