/*
 * Feeds raw USB bytes into the native frame stack in VNDK and dispatches the whole frames it hands
 * back. openConnection opens the descriptor streams, creates the native stream, and starts a
 * two-thread executor: a parse loop pulls frames and routes them by protocol ID, and a timer sends
 * heartbeats every second. Raw input reaches the stack through onHandleData, and mCreateUsb gates
 * both that input and the parse loop. closeConnection undoes this and releases the native stream
 * only after the executor has stopped.
 */
package com.valdelix.baselibrary.connect.usb;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgUsbConnection extends UsbConnection {

    public static final int UNCREATED = 0;
    public static final int CREATED = 1;
    /**
     * compareAndSet on this flag makes the native stream be created once per open and released
     * once per close, so a repeated open or close leaves the stack alone.
     */
    private final AtomicInteger mCreateUsb = new AtomicInteger(UNCREATED);
    private ScheduledExecutorService mExecutorService;
    private OnStreamReceiveListener onStreamReceiveListener;
    /**
     * VNDK.getUsbOneFrame fills these three values, which onParseData receives as flag, data ID
     * and protocol ID; only the parse thread writes them, and they are read right after each call.
     */
    private final int[] header = new int[3];
    private final Handler mNoticeHandler;
    //是否发送视频流心跳
    private boolean isVideoStream = false;

    public MsgUsbConnection(OnHandleDataListener onHandleDataListener, Handler noticeHandler) {
        this.mNoticeHandler = noticeHandler;
        setOnHandleDataListener(onHandleDataListener);
    }

    @Override
    protected void openConnection() throws IOException {
        super.openConnection();
        //创建 USB 码流栈
        if(mCreateUsb.compareAndSet(UNCREATED,CREATED)){
            VNDK.createUsbStream();
        }
        // A new executor is built only when none exists or the last one was shut down;
        // closeConnection nulls the field, so the next open starts both tasks again.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newScheduledThreadPool(2);
            mExecutorService.submit(parseDataTask);
            // The parse loop keeps one pool thread busy, so the heartbeat runs on the other: first
            // after 10 ms, then every 1000 ms.
            mExecutorService.scheduleAtFixedRate(heartbeatTask, 10, 1000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onHandleData(int dataLen,byte[] dataByte){
        // Bytes that arrive before the stack exists, or after close has cleared the flag, are
        // dropped instead of being fed to a released stream.
        if(mCreateUsb.get()!=CREATED){
            return;
        }
        //添加 USB 码流栈数据
        VNDK.addUsbStream(dataByte, dataLen);
    }

    //解析数据
    private final Runnable parseDataTask = () -> {
        try {
            // Ends when the connection drops or closeConnection resets the flag; a null frame
            // means none is ready, and the loop polls again at once without sleeping.
            while (isConnected() && mCreateUsb.get() == CREATED) {
                //获取1帧 USB 数据
                byte[] data = VNDK.getUsbOneFrame(header);
                if (data == null) {
                    continue;
                }
                onParseData(data, header[0], header[1], header[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onConnectionFailed(e);
        }

    };

    private final Runnable heartbeatTask = () -> {
        UsbWriteCommands.writeHeartbeat();
        UsbWriteCommands.writeTcpHeartbeat();
        // Added only between openVideoStream and closeVideoStream; its payload and ID come from
        // UsbWriteCommands.changeHeart.
        if (isVideoStream) {
            UsbWriteCommands.writeVideoHeartbeat();
        }
    };

    @Override
    protected void closeConnection() throws IOException {
        super.closeConnection();
        try {
            if (mExecutorService != null) {
                // The native stream is released only on this path, once the executor has
                // terminated. Setting mCreateUsb to UNCREATED also ends the parse loop and makes
                // onHandleData drop input.
                boolean created = mCreateUsb.compareAndSet(CREATED, UNCREATED);
                mExecutorService.shutdownNow();
                // If the tasks have not stopped within 100 ms, or an earlier call already cleared
                // the flag, the native release is skipped.
                if (mExecutorService.awaitTermination(100, TimeUnit.MILLISECONDS) && created) {
                    //释放 USB 码流栈
                    VNDK.releaseUsbStream();
                    LogUtils.i("关闭USB通信");
                }
            }
        } catch (Exception e) {
            reportError(e);
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
            // Restores the interrupt status, which awaitTermination clears when it throws
            // InterruptedException.
            Thread.currentThread().interrupt();
        } finally {
            if (mExecutorService != null) {
                mExecutorService = null;
            }
        }
    }

    private void onParseData(byte[] data, int protoFlag, int dataId, int protoID) {
        // 0x05 and 0x06 go to the data listener as TCP or UDP. 0x03 and 0x0A go to the stream
        // listener with the data ID; these are the two video heartbeat IDs. Any other ID is posted
        // as message 103, with the ID in arg1 and the bytes in obj.
        switch (protoID) {
            case 0x05: {
                onHandleDataListener.onHandleData(ConnectionType.TCP, getExternalDevType(), data);
            }
            break;

            case 0x06: {
                onHandleDataListener.onHandleData(ConnectionType.UDP, getExternalDevType(), data);
            }
            break;

            case 0x03:
            case 0x0A: {
                if (onStreamReceiveListener != null) {
                    onStreamReceiveListener.onReceive(data, dataId);
                }
            }
            break;

            default: {
                if (mNoticeHandler != null) {
                    Message message = mNoticeHandler.obtainMessage(103, protoID, 0, data);
                    mNoticeHandler.sendMessage(message);
                }
            }
            break;
        }
    }

    public void openVideoStream() {
        this.isVideoStream = true;
    }

    public void closeVideoStream() {
        this.isVideoStream = false;
    }

    public void setOnStreamReceiveListener(OnStreamReceiveListener onStreamReceiveListener) {
        this.onStreamReceiveListener = onStreamReceiveListener;
    }
}
