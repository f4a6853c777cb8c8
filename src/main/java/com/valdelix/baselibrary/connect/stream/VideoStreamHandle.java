/*
 * Owns one native video stream session. Bytes pushed in by addVideoStream() go to the VNDK buffer,
 * and a single background thread pulls whole frames back out, checks them and passes them to a
 * decoder or straight to the frame listener. create() must run first: it opens the native stream
 * for the current stream type, picks hard, soft or no decoding, and starts the fetch loop.
 * release() ends the loop and frees the native stream, decoders and frame cache. fetchLock keeps
 * release() from freeing native state while a frame is being fetched or decoded.
 */
package com.valdelix.baselibrary.connect.stream;

import android.media.MediaFormat;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.decode.hard.DecodeHardManager;
import com.valdelix.baselibrary.connect.decode.soft.DecodeSoftManager;
import com.valdelix.baselibrary.connect.manager.HeartbeatManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.FileStreamManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拉取视频流
 */
public class VideoStreamHandle {

    /**
     * True between create() and release(); both use compare-and-set, so each runs its body at most
     * once per cycle, and the fetch loop runs only while this is true.
     */
    private final AtomicBoolean initState = new AtomicBoolean(false);

    /**
     * Held around every native fetch, every decode and the release of native and decoder state, so
     * these never overlap.
     */
    private final Object fetchLock = new Object();

    private ScheduledExecutorService mExecutorService = null;

    private final OnUpdateFrameListener onUpdateFrameListener;

    /**
     * Set from other threads and read by the fetch loop on each frame; a frame of type 0xa1 clears
     * both.
     */
    private volatile boolean isRequestIFrame = false;
    private volatile boolean isWaitIFrame = false;

    /**
     * Filled by each native fetch: slot 0 is the sequence, 1 the frame length, 2 the frame type,
     * and 3 to 6 the four bytes expected at the end of the frame.
     */
    private final int[] header = new int[7];

    /**
     * Last JPEG size; the starting value of -1 forces a buffer allocation on the first JPEG frame,
     * and jpegBytes is reused while the size stays the same.
     */
    private int jpegWidth = -1;
    private int jpegHeight = -1;
    private final int[] jpegSize = new int[2];
    private byte[] jpegBytes = new byte[1];


    public VideoStreamHandle(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }


    public void create() {
        try {
            LogUtils.d("create", PlayInfo.streamType, initState.get());
            // The native stream is created before the decoders and the fetch thread, because the
            // loop reads from it as soon as it starts.
            if (initState.compareAndSet(false, true)) {
                LogUtils.i("-------createVideoStream 初始化成功------");
                LogManager.getInstance().addLog("createVideoStream 初始化成功");
                VNDK.createVideoStream(PlayInfo.streamType.getType());
                initDecode();
                createExecutorService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void addVideoStream(byte[] data,int length) {
        try {
            // Data pushed before create() or after release() is dropped.
            if (!initState.get()) {
                LogUtils.e("请先初始化 addVideoStream");
                return;
            }

            // Each received chunk counts as a heartbeat before PlayInfo.is872() picks the native
            // parser for it.
            HeartbeatManager.getInstance().heartbeat();

            if(PlayInfo.is872()){
                VNDK.add872Stream(data,length);
            }else{
                VNDK.addVideoStream(data,length);
            }

            // Statistics record the size of the received chunk, not of a frame, and the raw bytes
            // also go to the file writer.
            StreamInfoManager.getInstance().setFrameSize(length);
            FileStreamManager.getInstance().writeFile(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void release() {
        try {
            // Setting initState to false first makes the fetch loop stop at its next check; the
            // executor is shut down without an interrupt, so the loop exits on its own.
            if (initState.compareAndSet(true, false)) {
                LogUtils.i("-------release------");
                LogManager.getInstance().addLog("Stream Video release");
                if (mExecutorService != null) {
                    mExecutorService.shutdown();
                    mExecutorService = null;
                }
                // Taking fetchLock waits for any fetch or decode in progress to finish before the
                // native stream, decoders and cache are freed.
                synchronized (fetchLock) {
                    VNDK.releaseVideoStream();
                    DecodeHardManager.getInstance().release();
                    DecodeSoftManager.getInstance().release();
                    FrameCacheManager.getInstance().release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRequestIFrame(boolean requestIFrame) {
        isRequestIFrame = requestIFrame;
    }

    public void setWaitIFrame(boolean waitIFrame) {
        isWaitIFrame = waitIFrame;
    }


    /**
     * 初始化解码器
     */
    private void initDecode() {
        // Without hardware support, soft decoding is forced; with support, JPEG and YUV need no
        // decoder, and any other type keeps the decodeType already set in PlayInfo.
        boolean isSupport = DecodeHardManager.getInstance().isSupportHardDecode();
        LogUtils.d("是否支持硬解码", isSupport, PlayInfo.streamType);
        if (!isSupport) {
            PlayInfo.decodeType = PlayInfo.DecodeType.SOFT;
        } else if (PlayInfo.streamType == PlayInfo.StreamType.JPEG || PlayInfo.streamType == PlayInfo.StreamType.YUV) {
            PlayInfo.decodeType = PlayInfo.DecodeType.NO_DECODE;
        }
        if (PlayInfo.decodeType == PlayInfo.DecodeType.HARD) {
            initDecodeHard();
        } else if (PlayInfo.decodeType == PlayInfo.DecodeType.SOFT) {
            initDecodeSoft();
        }
        BaseApplication.getInstance().setCacheFrameInfo();

        // The cache settings are read after setCacheFrameInfo() runs, and the cache gets the frame
        // listener only when caching is enabled.
        boolean cacheFrame = FrameCacheManager.getInstance().isCacheFrameEnable();
        String logString = "缓存帧信息 ： isCacheFrame = " + cacheFrame + " size = " + FrameCacheManager.CACHE_FRAME_SIZE + " time = " + FrameCacheManager.FRAME_INTERVAL_TIME;
        LogManager.getInstance().addLog(logString);
        LogUtils.d(logString);
        if (cacheFrame) {
            FrameCacheManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
        }
    }


    private void initDecodeSoft() {
        LogUtils.d("初始化软解码");
        LogManager.getInstance().addLog("初始化软解码器");
        DecodeSoftManager.getInstance().initDecode();
        DecodeSoftManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
    }


    private void initDecodeHard() {
        String mime;
        // H265 uses the HEVC MIME type, and every other type that reaches here uses AVC.
        if (PlayInfo.streamType == PlayInfo.StreamType.H265) {
            mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
        } else {
            mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        }
        LogUtils.d("初始化硬解码", mime);
        LogManager.getInstance().addLog("初始化硬解码器 mime = " + mime);
        DecodeHardManager.getInstance().initDecode(mime);
        DecodeHardManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
    }

    /**
     * Only H264 and H265 frames reach this method, and any decode type other than HARD goes to the
     * soft decoder.
     */
    private void decodeFrame(byte[] data) {
        if (PlayInfo.decodeType == PlayInfo.DecodeType.HARD) {
            DecodeHardManager.getInstance().decodeFrame(data);
        } else {
            DecodeSoftManager.getInstance().decodeFrameArray(data);
        }
    }


    /**
     * 创建获取播放帧执行线程
     */
    private void createExecutorService() {
        // fetchFrameTask is submitted once and then loops until initState turns false, so the
        // executor holds one long-running task.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.submit(fetchFrameTask);
        }
    }



    /**
     * An exception ends the fetch thread, and no new one starts until release() and a later
     * create().
     */
    private final Runnable fetchFrameTask = () ->
    {
        try {
            onFetchFrame();
        }catch (Exception e){
            e.printStackTrace();
        }
    };


    /**
     * 提取一帧数据
     */
    public void onFetchFrame() {
        // A null fetch is retried at once with no pause between tries.
        while (initState.get()) {

            byte[] data;
            synchronized (fetchLock) {
                // Rechecked under the lock because release() may have run after the loop condition
                // was read.
                if (!initState.get()) break;
                // JPEG and YUV fetch with false; H264, H265 and any other type fetch with true.
                if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
                    data = VNDK.getVideoOneFrameArray(false, header);
                } else if (PlayInfo.streamType == PlayInfo.StreamType.YUV) {
                    data = VNDK.getVideoOneFrameArray(false, header);
                } else if (PlayInfo.streamType == PlayInfo.StreamType.H265) {
                    data = VNDK.getVideoOneFrameArray(true, header);
                } else {
                    data = VNDK.getVideoOneFrameArray(true, header);
                }
            }

            if (data == null) {
                continue;
            }

            int seq = header[0];
            int len = header[1];
            int type = header[2];

            // A frame of type 0xa1 is recorded as an I-frame size and clears both flags before
            // they are tested, so that frame itself goes on to be decoded.
            if (type == 0xa1) {
                StreamInfoManager.getInstance().setIFrameSize(len);
                isRequestIFrame = false;
                isWaitIFrame = false;
            }

            // While a request is pending, each fetched frame sends another I-frame request and is
            // dropped, so the requests repeat until an 0xa1 frame arrives.
            if (isRequestIFrame) {
                LogUtils.i("主动发送请求I帧");
                WifiCommandHelper.requestIFrame();
                LogManager.getInstance().addLog("主动发送请求I帧");
                continue;
            }

            // Waiting drops frames without sending any request.
            if (isWaitIFrame) {
                LogUtils.i("主动等待I帧");
                LogManager.getInstance().addLog("主动等待I帧");
                continue;
            }

            // A 5-byte frame is never decoded, and for H264 it also triggers an I-frame request.
            if (data.length == 0x05) {
                if (PlayInfo.streamType == PlayInfo.StreamType.H264) {
                    WifiCommandHelper.requestIFrame();
                }
                LogUtils.e("检查I帧");
                LogManager.getInstance().addLog("检查I帧 帧序号= " + seq + "_____" + type);
                continue;
            }

            // Guards the trailer check below: len must cover at least four bytes and lie within
            // data; for example, len 1000 with data.length 1024 passes and compares data[996] to
            // data[999].
            if (len < 4 || len > data.length) {
                LogUtils.e("帧长度错误", len, data.length);
                LogManager.getInstance().addLog("帧长度错误 帧序号= " + seq + " len = " + len + " size = " + data.length);
                continue;
            }

            // Each trailer byte is compared with the low 8 bits of header[3] to header[6]. A
            // mismatch drops the frame and sets the wait flag only when PlayInfo.isGK() is true;
            // otherwise the frame is decoded anyway.
            if (data[len - 4] != (byte) header[3] ||
                    data[len - 3] != (byte) header[4] ||
                    data[len - 2] != (byte) header[5] ||
                    data[len - 1] != (byte) header[6]) {
                if (PlayInfo.isGK()) {
                    LogUtils.i("国科校验数据，错误");
                    LogManager.getInstance().addLog("校验数据错误,主动等待I帧");
                    isWaitIFrame = true;
                    continue;
                }
            }

            StreamInfoManager.getInstance().setFHFps();
            // Fetch and decode use separate lock blocks, so release() can run between them, and
            // this recheck then skips the decode.
            synchronized (fetchLock) {
                if (!initState.get()) break;
                decodeOneFrame(data);
            }
        }
    }


    /**
     * 解码
     *
     * @param data 一帧数据
     */
    public void decodeOneFrame(byte[] data) {
        // H264 and H265 go to the decoder; YUV and every other type are turned into I420 here and
        // passed to the listener.
        if (PlayInfo.streamType == PlayInfo.StreamType.H264 || PlayInfo.streamType == PlayInfo.StreamType.H265) {
            decodeFrame(data);
        } else if (PlayInfo.streamType == PlayInfo.StreamType.YUV) {
            if (onUpdateFrameListener == null) return;
            // Only 120 by 120 frames are shown: the 14400 bytes become the Y plane, followed by
            // 3600 U and 3600 V bytes of 0x80 for neutral chroma, giving a 21600-byte grey I420
            // image; frames of any other size are dropped.
            if (data.length == 120 * 120) {
                byte[] frameBuffer = new byte[120 * 120 * 3 / 2];
                byte[] pu = new byte[120 * 120 / 4];
                byte[] pv = new byte[120 * 120 / 4];
                Arrays.fill(pu, (byte) -128);
                Arrays.fill(pv, (byte) -128);
                System.arraycopy(data, 0, frameBuffer, 0, data.length);
                System.arraycopy(pu, 0, frameBuffer, data.length, pu.length);
                System.arraycopy(pv, 0, frameBuffer, data.length + pu.length, pv.length);
                PlayInfo.setFrameResolution(120, 120);
                StreamInfoManager.getInstance().setFrameResolution(120, 120);
                StreamInfoManager.getInstance().setDecodeFps();
                onUpdateFrameListener.onUpdateFrame(120, 120, frameBuffer);
            }

        } else {
            // Any type not handled above is treated as JPEG, and the decode rate is counted before
            // conversion, so failed frames are still counted.
            StreamInfoManager.getInstance().setDecodeFps();
            int ret = VNDK.getJPEGPixels(data, data.length, jpegSize);
            if (ret != 0) {
                LogUtils.e("VNDK.getJPEGPixels 失败");
                return;
            }
            // Rejects sizes that are not positive or whose I420 buffer would overflow an int; for
            // example, 1920 by 1080 needs 1920*1080*3/2 = 3110400 bytes.
            if (jpegSize[0] <= 0 || jpegSize[1] <= 0
                    || (long) jpegSize[0] * jpegSize[1] * 3 / 2 > Integer.MAX_VALUE) {
                LogUtils.e("JPEG 分辨率错误", jpegSize[0], jpegSize[1]);
                return;
            }
            // The buffer and the published resolution change only when the size changes, so the
            // listener receives the same array for every frame of a given size.
            if (jpegWidth != jpegSize[0] || jpegHeight != jpegSize[1]) {

                jpegWidth = jpegSize[0];
                jpegHeight = jpegSize[1];
                jpegBytes = new byte[(int) ((long) jpegWidth * jpegHeight * 3 / 2)];
                StreamInfoManager.getInstance().setFrameResolution(jpegWidth, jpegHeight);
                PlayInfo.setFrameResolution(jpegWidth, jpegHeight);
            }
            // A nonzero result skips the frame without calling the listener.
            ret = VNDK.convertJPEGToI420(data, data.length, jpegBytes, jpegWidth, jpegHeight);
            if (ret == 0) {
                onUpdateFrameListener.onUpdateFrame(jpegWidth, jpegHeight, jpegBytes);
            }
        }
    }


}
