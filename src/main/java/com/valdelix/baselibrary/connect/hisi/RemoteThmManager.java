/*
 * Fetches device thumbnails one name at a time on a worker thread. Each name gets a fresh TCP
 * connection to the host on port 8888 and a "thumbnail:" request. The reply is then assembled from
 * a header chunk (FF FF plus a 4-byte length) and body chunks appended into one buffer. Progress,
 * success and failure go to the listener per name. The buffer, counters and socket are shared
 * fields that close() resets between names.
 */
package com.valdelix.baselibrary.connect.hisi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.listeners.OnRemoteThmListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

/**
 * @Description: 远程获取缩略图
 */

public class RemoteThmManager implements Runnable{
    /**
     * The shared instance starts with no names; init(List) must supply them before start(),
     * because run reads thmNames.size().
     */
    private static final RemoteThmManager INSTANCE = new RemoteThmManager(null);

    public static RemoteThmManager getInstance() {
        return INSTANCE;
    }

    private int delayTimeConnect = 3000;                    //连接超时
    private int delayTimeRead = 6000;                       //读取超时

    private Socket mSocket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private long connectTime;                               // 连接Socket的时刻
    private long readTime;                                  // 开始读取数据的时刻

    private byte[] imageByte;

    private int nowLength;
    private int sumLength;

    private int index = 0;                                  //当前循环
    private int lastIndex = 0;                              //上次循环

    private List<String> thmNames;
    private OnRemoteThmListener onRemoteThmListener;

    public RemoteThmManager(List<String> thmNames){
        this.thmNames = thmNames;
        init();
    }

    /**
     * Resets both counters so the list is walked from its first name, on a new thread rather than
     * the caller's.
     */
    public void start(){
        index = 0;
        lastIndex = 0;
        Thread thread = new Thread(this,this.getClass().getSimpleName());
        thread.start();
    }

    public void init(List<String> thmNames){
        this.thmNames = thmNames;
        init();
    }

    /**
     * Puts the read timeout back to 6000 ms; connectSocket applies it to each new socket.
     */
    public void init(){
        delayTimeRead = 6000;//超时
    }

    /**
     * 连接Socket - 启动获取缩略图的进程
     */
    private void connectSocket(String imageName){
        try {
            //连接Socket
            InetAddress inetAddress = InetAddress.getByName(BaseApplication.hostIp);
            mSocket = NetworkManager.getInstance().createTcpSocket(inetAddress, 8888, delayTimeConnect);
            connectTime = System.currentTimeMillis();
            // The timeout bounds each single read, so a stalled reply throws
            // SocketTimeoutException and is reported through the IOException branch of
            // readRemoteImage.
            mSocket.setSoTimeout(delayTimeRead);
            inputStream = mSocket.getInputStream();
            outputStream = mSocket.getOutputStream();

            //发送获取缩略图的指令
            byte[] imageData = RemoteImageHelper.remoteThm(imageName);
            outputStream.write(imageData);
            LogUtils.d("获取缩略图-连接状态",mSocket.isConnected());

        } catch (IOException e) {
            long time = System.currentTimeMillis()-connectTime;
            LogUtils.e("获取缩略图-连接Socket失败 "+time);
            error("获取缩略图-连接Socket失败 "+time);
            e.printStackTrace();
            // close leaves mSocket null, so the readRemoteImage call that follows returns at once
            // and run moves on to the next name.
            close();
        }
    }

    /**
     * 读取数据 - 图片
     */
    private void readRemoteImage(String imageName){

        if (mSocket == null || inputStream == null) {
            return;
        }

        readTime = System.currentTimeMillis();
        LogUtils.d("开始读取数据");

        byte[] buffer = new byte[1048576];
        int len;
        try {
            // Each read fills at most the 1 MiB buffer; only the len bytes actually read are
            // copied into data.
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byte[] data = new byte[len];
                System.arraycopy(buffer, 0, data, 0, data.length);

                // A chunk of at least 6 bytes starting FF FF is a header: bytes 2 to 5 give the
                // image length, and any bytes after them are the first part of the image.
                if (len >= 6 && data[0] == (byte)0xff && data[1] == (byte)0xff) {//头包

                    byte[] byte4 = new byte[]{data[2], data[3], data[4], data[5]};
                    sumLength = ObjectUtils.bytesToInt2(byte4);
                    // Example: a 106-byte header chunk declaring length 50 carries 100 body bytes,
                    // more than 50, so the name fails.
                    if (sumLength < 0 || data.length - 6 > sumLength) {
                        LogUtils.d("数据异常");
                        error("数据异常");
                        close();
                        return;
                    }
                    imageByte = new byte[sumLength];

                    System.arraycopy(data, 6, imageByte, 0, data.length - 6);
                    nowLength = data.length - 6;

                } else {//正文包

                    // A body chunk is accepted only after a header allocated the buffer, and only
                    // if it fits the room left.
                    if (imageByte != null && data.length <= imageByte.length - nowLength) {
                        System.arraycopy(data, 0, imageByte, nowLength, data.length);
                        nowLength += data.length;
                    } else { //头包丢包情况处理
                        LogUtils.d("数据异常");
                        error("数据异常");
                        close();
                        return;
                    }
                }

                //正在读取缩略图
                LogUtils.d("正在取缩略图", sumLength, nowLength);

                if (onRemoteThmListener != null) {
                    // Example: 5000 of 20000 bytes gives (float)5000/20000*100 = 25. A zero length
                    // gives NaN, which the cast turns into 0.
                    int progress = (int) ((float) nowLength / sumLength * 100);
                    onRemoteThmListener.onProgress(progress);
                }

                // Completion needs an exact match. The connection is closed and the method returns
                // even when no listener is set.
                if (nowLength == sumLength) {//读取完成

                    if (onRemoteThmListener != null) {

                        lastIndex = index;

                        LogUtils.d("取缩略图成功", imageByte.length, lastIndex, index);
                        onRemoteThmListener.onSuccess(imageName, imageByte);
                    }

                    close();
                    return;
                }
            }

            //断开连接
            error("读取缩略图失败");
            // Reached only when the stream ended before the declared length; close drops the
            // partial image.
            close();

        } catch (IOException e) {

            long time = System.currentTimeMillis()-readTime;
            LogUtils.e("读取缩略图失败 "+time);
            error(e.getMessage());

            e.printStackTrace();
            close();
        }
    }

    /**
     * Clears the partial image and counters as well as the connection, so the next name's first
     * chunk must again be a header.
     */
    public void close() {
        imageByte = null;
        nowLength = 0;
        sumLength = 0;
        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        // A failed name is reported through onFail and the loop goes on. index is advanced before
        // the fetch, so no name is retried.
        while(index < thmNames.size()){

            // On this thread both fetch paths leave lastIndex equal to index, so this check holds
            // on each pass.
            if(index == lastIndex){

                //当前序列对应的文件名
                String imageName = thmNames.get(index);
                index++;
                //连接Socket
                connectSocket(imageName);
                //开始读图
                readRemoteImage(imageName);
                lastIndex = index;

            }
        }
    }

    //失败回调
    private void error(String msg){

        // With no listener set, a failure is dropped here and only logged where the caller logs
        // it.
        if(onRemoteThmListener != null){
            onRemoteThmListener.onFail(msg);
        }
    }

    /**
     * run reads the listener on the worker thread; setting it before start() makes it visible
     * there for the first name.
     */
    public void setOnRemotePicturesListener(OnRemoteThmListener l){
        this.onRemoteThmListener = l;
    }
}
