/*
 * Gets a photo for the caller, either from the device or from a screenshot supplied beforehand.
 * run picks the save type and reports onStart with the screenshot. It then sends a capture request
 * (USB command or a new TCP connection to port 8888), reads the device image back, or only hands
 * over the screenshot. Device images arrive as a header chunk (FF FF plus a 4-byte length)
 * followed by body chunks appended into one buffer. Progress is reported per chunk, and onSuccess
 * fires when the length is met. Any failure falls back to onScreenshots with the screenshot and
 * save path.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.listeners.onRemotePicturesListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 获取原图线程
 */
public class RemoteImageManager implements Runnable {
    /**
     * Built when the class loads, so the constructor's init() reads PlayInfo as it stands then;
     * calling init() again re-reads it.
     */
    private static final RemoteImageManager INSTANCE = new RemoteImageManager();

    public static RemoteImageManager getInstance() {
        return INSTANCE;
    }

    private Bitmap mScreenshotsBitmap;
    private onRemotePicturesListener onRemotePicturesListener;
    private String mSavePath;
    private int sumLength;
    private int nowLength;
    private byte imageByte[];


    private int delayTimeConnect = 3 * 1000;
    /**
     * Default per-read timeout. init() raises it to 10 s for the listed devices and never lowers
     * it, so once raised it stays for this shared instance.
     */
    private int delayTimeRead = 6 * 1000;

    private Socket mSocket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private long connectTime, readTime;


    public RemoteImageManager() {
        init();
    }

    /**
     * The setters must be called before this. The worker thread reads the listener, save path and
     * screenshot, and Thread.start makes earlier writes visible to it.
     */
    public void start() {
        Thread thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    public void init() {
        // The listed device types and ids get a 10 s read timeout instead of 6 s.
        if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1280
                || PlayInfo.deviceId == 3
                || PlayInfo.deviceId == 6
                || PlayInfo.deviceId == 10
                || PlayInfo.deviceId == 17) {
            delayTimeRead = 10 * 1000;
        }
    }


    private void connectSocket(boolean isOriginal) {
        boolean connectStatus;
        try {
            InetAddress mInetAddress = InetAddress.getByName(BaseApplication.hostIp);
            // Each request uses its own connection, and the read timeout applies to every single
            // read on it.
            mSocket = NetworkManager.getInstance().createTcpSocket(mInetAddress, 8888, delayTimeConnect);
            connectTime = System.currentTimeMillis();
            LogUtils.d("开始连接socket");
            mSocket.setSoTimeout(delayTimeRead);

            inputStream = mSocket.getInputStream();
            outputStream = mSocket.getOutputStream();

            // With an EXIF make or model set, only HI2K, HI4K and id 52 get
            // "photo"/"photo_original", and the rest get "photo_17". Without them, firmware V3.6.1
            // on UDP_1080 gets "photo_16" and the rest get "photo"/"photo_original". isOriginal
            // matters only on the remote(...) branches.
            if (!TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE) || !TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)) {
                if (PlayInfo.deviceType == PlayInfo.DeviceType.HI2K
                        || PlayInfo.deviceType == PlayInfo.DeviceType.HI4K
                        || PlayInfo.deviceId == 52) {
                    outputStream.write(RemoteImageHelper.remote(isOriginal));
                } else {
                    outputStream.write(RemoteImageHelper.remote17());
                }
            } else {
                if (PlayInfo.firVersion.equals("V3.6.1") && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                    outputStream.write(RemoteImageHelper.remote16());
                } else {
                    outputStream.write(RemoteImageHelper.remote(isOriginal));
                }

            }
            connectStatus = mSocket.isConnected();
            LogUtils.d("获取原图-连接状态", connectStatus);



        } catch (IOException e) {
            LogUtils.e("获取原图-连接Socket失败 " + (System.currentTimeMillis() - connectTime));
            e.printStackTrace();
            // A failed connection falls back to the screenshot. close nulls mSocket, so a
            // following readRemoteImage returns at once.
            saveScreenshotsBitmap();
            close();
        }
    }


    private void readRemoteImage() {

        if (mSocket == null || inputStream == null) return;
        readTime = System.currentTimeMillis();
        LogUtils.d("开始读取数据");
        try {
            // 存储单个数据包
            byte[] remoteCMDphData = new byte[1024 * 1024];
            int imageTotal;
            // Each read fills at most the 1 MiB buffer; only the imageTotal bytes read are copied
            // into data.
            while ((imageTotal = inputStream.read(remoteCMDphData, 0, remoteCMDphData.length)) != -1) {
                //获取真实数据
                byte[] data = new byte[imageTotal];
                System.arraycopy(remoteCMDphData, 0, data, 0, imageTotal);


                // -1 is the signed byte 0xFF. Bytes 2 to 5 give the image length, and the rest of
                // the chunk is the first part of the image.
                if (imageTotal >= 6 && data[0] == -1 && data[1] == -1) {
                    //获取总长
                    sumLength = ObjectUtils.bytesToInt2(new byte[]{data[2], data[3], data[4], data[5]});
                    // Example: a 100-byte header chunk declaring length 50 carries 94 body bytes,
                    // more than 50, so it is rejected and the screenshot is delivered instead.
                    if (sumLength < 0 || data.length - 6 > sumLength) {
                        LogUtils.d("数据异常");
                        saveScreenshotsBitmap();
                        close();
                        break;
                    }
                    imageByte = new byte[sumLength];
                    System.arraycopy(data, 6, imageByte, 0, data.length - 6);
                    nowLength = data.length - 6;
                } else {
                    // A body chunk without a prior header, or larger than the room left, aborts to
                    // the screenshot fallback.
                    if (imageByte == null || data.length > imageByte.length - nowLength) {
                        //没有建立头的情况下，出现的中回图数据异常。直接取图。
                        LogUtils.d("数据异常");
                        saveScreenshotsBitmap();
                        close();
                        break;
                    }
                    System.arraycopy(data, 0, imageByte, nowLength, data.length);
                    nowLength = nowLength + data.length;
                }

                LogUtils.d("正在取原图", sumLength, nowLength);
                // Example: 30000 of 120000 bytes reports 25. A zero length gives NaN, which the
                // cast turns into 0.
                if (onRemotePicturesListener != null)
                    onRemotePicturesListener.onProgress((int) ((float) nowLength / sumLength * 100));

                // Completion needs an exact match. With no listener the image is discarded, but
                // the connection still closes.
                if (nowLength == sumLength) {
                    if (onRemotePicturesListener != null) {
                        LogUtils.d("取原图成功");
                        onRemotePicturesListener.onSuccess(imageByte, mSavePath);
                    }
                    close();
                    break;
                }

            }

            // The success and error paths all call close, which nulls mSocket. A non-null socket
            // here therefore means the stream ended before sumLength bytes, and the screenshot is
            // delivered instead.
            if (mSocket != null) {
                LogUtils.d("数据不完整");
                saveScreenshotsBitmap();
            }
            close();
            LogUtils.d("读取原图结束", System.currentTimeMillis() - readTime);

        } catch (IOException e) {
            // A read timeout lands here too, falling back to the screenshot.
            LogUtils.e("读取原图失败 " + (System.currentTimeMillis() - readTime));
            e.printStackTrace();
            saveScreenshotsBitmap();
            close();
        }
    }


    /**
     * Takes one USB chunk per call and parses it by the same header and body rules as the socket
     * path. The partial image persists across calls in the shared fields, so chunks must come in
     * order and must not overlap a socket read.
     */
    public void readUsbRemoteImage(final byte[] remoteCMDphData) {
        if (!BaseApplication.getInstance().isUsbConnection()) {
            return;
        }

        readTime = System.currentTimeMillis();
        LogUtils.d("开始读取数据");


        int imageTotal = remoteCMDphData.length;
        byte[] data = new byte[imageTotal];

        //获取真实数据
        System.arraycopy(remoteCMDphData, 0, data, 0, remoteCMDphData.length);

        if (remoteCMDphData.length >= 6 && data[0] == -1 && data[1] == -1) {
            //获取总长
            sumLength = ObjectUtils.bytesToInt2(new byte[]{data[2], data[3], data[4], data[5]});
            if (sumLength < 0 || data.length - 6 > sumLength) {
                LogUtils.d("数据异常");
                saveScreenshotsBitmap();
                close();
                return;
            }
            imageByte = new byte[sumLength];

            nowLength = data.length - 6;
            // A header of exactly 6 bytes carries no body, so nothing is copied and nowLength
            // stays 0.
            if (remoteCMDphData.length > 6) {
                System.arraycopy(data, 6, imageByte, 0, data.length - 6);
            }
        } else {
            if (imageByte == null || data.length > imageByte.length - nowLength) {
                //没有建立头的情况下，出现的中回图数据异常。直接取图。
                LogUtils.d("数据异常");
                saveScreenshotsBitmap();
                close();
                return;
            }
            System.arraycopy(data, 0, imageByte, nowLength, data.length);
            nowLength = nowLength + data.length;
        }

        LogUtils.d("正在取原图", sumLength, nowLength);

        if (onRemotePicturesListener != null)
            onRemotePicturesListener.onProgress((int) ((float) nowLength / sumLength * 100));
        // close resets the buffer and counters, so the next chunk must be a header starting a new
        // photo.
        if (nowLength == sumLength) {
            if (onRemotePicturesListener != null) {
                LogUtils.d("取原图成功");
                onRemotePicturesListener.onSuccess(imageByte, mSavePath);

            }
            close();
        }


        LogUtils.d("USB读取原图耗时", System.currentTimeMillis() - readTime);
    }


    /**
     * Resets the partial image and counters with the connection, so a new transfer always starts
     * from a header.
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


    /**
     * 线程运行
     */
    @Override
    public void run() {
        // The screenshot is announced before any request, whichever save type follows.
        if (onRemotePicturesListener != null) onRemotePicturesListener.onStart(mScreenshotsBitmap);

        // A default set in RemoteImageHelper wins; ConfigureInfo.IMAGE_SAVE_TYPE is used only when
        // it is null.
        RemoteImageHelper.SaveType saveType = RemoteImageHelper.getDefaultSaveType();
        if (saveType == null) {
            saveType = ConfigureInfo.IMAGE_SAVE_TYPE;
        }

        // Only asks the device to take its own photo. Over TCP the connection is closed right
        // after the request, with nothing read back, and the screenshot is delivered either way.
        if (saveType == RemoteImageHelper.SaveType.LOCAL_REMOTE) {
            if (BaseApplication.getInstance().isUsbConnection()) {
                UsbWriteCommands.photograph(false);
            } else {
                connectSocket(false);
                close();
            }
            saveScreenshotsBitmap();
        } else if (saveType == RemoteImageHelper.SaveType.LOCAL_REMOTE_ORIGINAL) {
            // Over USB only the command is sent here, and readUsbRemoteImage is the method that
            // assembles USB chunks. Over TCP the full image is read on this thread.
            if (BaseApplication.getInstance().isUsbConnection()) {
                UsbWriteCommands.photograph(true);
            } else {
                connectSocket(true);
                readRemoteImage();
            }
        } else {
            // LOCAL, and any other value, delivers only the screenshot.
            saveScreenshotsBitmap();
        }

    }

    /**
     * The single fallback path: the screenshot and save path go to onScreenshots, or nowhere
     * without a listener.
     */
    private void saveScreenshotsBitmap() {
        if (onRemotePicturesListener != null)
            onRemotePicturesListener.onScreenshots(mScreenshotsBitmap, mSavePath);
    }


    /**
     * 设置本地存储地址
     *
     * @param mSavePath 本地存储地址位置
     */
    public void setSavePath(String mSavePath) {
        this.mSavePath = mSavePath;
    }

    /**
     * 截屏屏幕截图
     *
     * @param screenshotsBitmap 截屏屏幕截图
     */
    public void setScreenshotsBitmap(Bitmap screenshotsBitmap) {
        // This bitmap is passed to onStart and to every fallback, unchanged.
        this.mScreenshotsBitmap = screenshotsBitmap;
    }

    /**
     * 获取回传图片的监听器
     *
     * @param onRemotePicturesListener 图片下载监听器
     */
    public void setOnRemotePicturesListener(onRemotePicturesListener onRemotePicturesListener) {
        // Without a listener, progress, success and fallbacks all go nowhere, and only the logs
        // remain.
        this.onRemotePicturesListener = onRemotePicturesListener;
    }


}
