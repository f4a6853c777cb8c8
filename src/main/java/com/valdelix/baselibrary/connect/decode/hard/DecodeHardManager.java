/*
 * Hardware-decodes H.264 or H.265 frames with an asynchronous MediaCodec and passes the decoded
 * pictures either to a frame cache or to a listener. isSupportHardDecode must run first. It picks
 * the MIME type from the stream type and stores the first matching decoder info, which
 * getColorFormat reads when initDecode configures the codec. Encoded frames enter through
 * decodeFrame into inputQueue, and the codec's input callback drains that queue. The output
 * callback copies each picture into an array taken from frameQueuePool, then outputBuffer
 * dispatches it. Callers hand arrays back with reset, and release tears down the codec, the
 * callback thread and both queues.
 */
package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DecodeHardManager {


    /**
     * Created lazily by getInstance, which checks for null again inside a lock on the class.
     */
    private static DecodeHardManager mInstance;

    public static final String MIME_TYPE_H264 = "video/avc";
    public static final String MIME_TYPE_H265 = "video/hevc";

    private String mMimeType = MIME_TYPE_H264;

    private MediaCodec mCodec;

    /**
     * Stays 0 until initDecode runs. It then holds the first planar or semi-planar YUV 420 format
     * the decoder lists, and outputBuffer uses it to decide whether to convert NV12 to I420.
     */
    private int mColorFormat = 0; // 颜色格式
    /**
     * Set only by isSupportHardDecode. getColorFormat dereferences it, so that call must come
     * before initDecode.
     */
    private MediaCodecInfo mCodecInfo;
    /**
     * Encoded frames waiting for a codec input buffer. The queue is unbounded and non-blocking, so
     * decodeFrame never waits and the input callback only polls.
     */
    private final ConcurrentLinkedQueue<byte[]> inputQueue = new ConcurrentLinkedQueue<>();
    /**
     * Reusable output arrays. initDecode builds the pool fresh, reset returns arrays to it, and
     * release empties it and sets it to null.
     */
    private LinkedBlockingQueue<byte[]> frameQueuePool;


    /**
     * System.nanoTime at codec creation; input timestamps are measured from this point.
     */
    private long startTime = 0;
    private long lastTimeUS = 0;

    private Handler decodeHandler;
    private HandlerThread decodeHandlerThread;


    /**
     * Decoded picture size. It stays 0 until onOutputFormatChanged reports the real size, and
     * outputBuffer passes it to the converter and to consumers.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;

    private OnUpdateFrameListener onUpdateFrameListener;


    public static DecodeHardManager getInstance() {
        if (mInstance == null) {
            synchronized (DecodeHardManager.class) {
                if (mInstance == null) {
                    mInstance = new DecodeHardManager();
                }
            }
        }
        return mInstance;
    }

    private DecodeHardManager() {
    }

    /**
     * Builds the frame pool, then configures a 1280x720 decoder for mimeType with the chosen color
     * format and a one-second key-frame interval, and starts it in asynchronous mode. An
     * IOException from codec creation is only logged, so no codec is started.
     */
    public void initDecode(String mimeType) {
        mMimeType = mimeType;
        try {

            // The pool holds frameRate + 10 arrays of 1280 * 720 * 3 / 2 = 1,382,400 bytes each,
            // one YUV 420 picture at 720p. At 25 fps that is 35 arrays, about 48 MB.
            frameQueuePool = new LinkedBlockingQueue<>(PlayInfo.frameRate + 10);
            for (int i = 0; i < PlayInfo.frameRate + 10; i++) {
                frameQueuePool.add(new byte[1280 * 720 * 3 / 2]);
            }

            mColorFormat = getColorFormat();

            MediaFormat format = MediaFormat.createVideoFormat(mMimeType, 1280, 720);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);


            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

            // The platform picks a decoder for the full format, including color format, so the
            // name may differ from the codec stored in mCodecInfo.
            String name = mediaCodecList.findDecoderForFormat(format);
            LogUtils.d("解码器", "当前使用的 name is " + name, mMimeType, mColorFormat);
            LogManager.getInstance().addLog("创建解码器 :" + name);

            mCodec = MediaCodec.createByCodecName(name);

            startTime = System.nanoTime();


            // The callback is set before configure, which puts the codec in asynchronous mode. On
            // API 23 and up the callbacks run on a dedicated HandlerThread; below that,
            // setCallback is called without a Handler.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mCodec.setCallback(mCallback);
            } else {
                decodeHandlerThread = new HandlerThread(DecodeHardManager.class.getSimpleName());
                decodeHandlerThread.start();
                decodeHandler = new Handler(decodeHandlerThread.getLooper());
                mCodec.setCallback(mCallback, decodeHandler);
            }
            mCodec.configure(format, null, null, 0);
            mCodec.start();

        } catch (IOException e) {
            LogManager.getInstance().addLog("硬解码创建失败 :" + e.getMessage());
            LogUtils.e("硬解码创建失败 MimeType:" + mMimeType + "ColorFormat :" + mColorFormat + " error:" + e.getMessage());
        }
    }

    MediaCodec.Callback mCallback = new MediaCodec.Callback() {

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            byte[] inputFrame = inputQueue.poll();
            // The timestamp is in microseconds since startTime. A frame queued 40 ms after
            // initDecode gives 40,000,000 ns / 1000 = 40,000.
            long pts = (System.nanoTime() - startTime) / 1000;
            if (inputFrame == null) {
                codec.queueInputBuffer(index, 0, 0, pts, 0);
            } else {

                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                if (inputBuffer != null) {
                    inputBuffer.put(inputFrame, 0, inputFrame.length);
                    codec.queueInputBuffer(index, 0, inputFrame.length, pts, 0);
                } else {
                    LogUtils.e("inputBuffer is null");
                }
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // 直接获取outputBuffer，读取解码后的数据
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            if (outputBuffer != null && frameQueuePool != null) {
                boolean isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                // When every pooled array is out, the decoded picture is released unread, which
                // drops that frame instead of blocking the callback thread.
                byte[] outFrame = frameQueuePool.poll();
                if (outFrame == null) {
                    codec.releaseOutputBuffer(index, false);
                    return;
                }
                // Copies size bytes starting at offset. A larger array replaces the pooled one
                // when the frame does not fit.
                if (outFrame.length < info.size) {
                    outFrame = new byte[info.size];
                }
                // The codec buffer is released right after the copy, so from here on outFrame
                // alone holds the picture.
                outputBuffer.position(info.offset);
                outputBuffer.get(outFrame, 0, info.size);
                codec.releaseOutputBuffer(index, false);
                outputBuffer(outFrame, isKeyFrame);
            }  else {
                LogUtils.e("outputBuffer is null");
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            LogUtils.e("异步解码错误: " + e.getMessage());
            LogManager.getInstance().addLog("异步解码错误 :" + e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            // Updates both the local size used by outputBuffer and the shared resolution kept in
            // StreamInfoManager and PlayInfo.
            frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            LogUtils.i("onOutputFormatChanged: ", frameWidth, frameHeight);
            StreamInfoManager.getInstance().setFrameResolution(frameWidth, frameHeight);
            PlayInfo.setFrameResolution(frameWidth, frameHeight);
        }
    };

    /**
     * Counts the frame toward the decode FPS, then routes it. With caching enabled it goes to
     * FrameCacheManager, which is scheduled and given the size before each offer; otherwise it
     * goes straight to the listener, and a null listener drops it. Semi-planar output is first
     * converted into a new array of the same length, since both 4:2:0 layouts need width * height
     * * 3 / 2 bytes, and that converted copy is what gets passed on.
     */
    private void outputBuffer(byte[] outputData, boolean isKeyFrame) {
        StreamInfoManager.getInstance().setDecodeFps();
        if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            byte[] i420FrameData = new byte[outputData.length];
            VNDK.convertNV12ToI420(outputData, i420FrameData, frameWidth, frameHeight);
            if (FrameCacheManager.getInstance().isCacheFrameEnable()) {

                FrameCacheManager.getInstance().schedule();
                FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
                FrameCacheManager.getInstance().offer(i420FrameData);
            } else {
                if (onUpdateFrameListener != null) {
                    onUpdateFrameListener.onUpdateFrame(frameWidth, frameHeight, i420FrameData);
                }
            }
        } else {

            if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
                FrameCacheManager.getInstance().schedule();
                FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
                FrameCacheManager.getInstance().offer(outputData);
            } else {
                if (onUpdateFrameListener != null) {
                    onUpdateFrameListener.onUpdateFrame(frameWidth, frameHeight, outputData);
                }
            }
        }
    }


    /**
     * Stops and releases the codec before quitting its callback thread, then drops the pool and
     * any unsent input. initDecode must run again before decoding can resume. Each step checks for
     * null, so a repeated call skips the steps already done.
     */
    public void release() {
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }

        if (decodeHandlerThread != null) {
            decodeHandlerThread.quit();
            decodeHandlerThread = null;
        }


        if (decodeHandler != null) {
            decodeHandler = null;
        }

        if (frameQueuePool != null) {
            frameQueuePool.clear();
            frameQueuePool = null;
        }
        inputQueue.clear();
    }

    /**
     * Only queues the frame. It reaches the codec, in arrival order, when the next input buffer
     * becomes available.
     */
    public void decodeFrame(byte[] inputFrame) {

        inputQueue.offer(inputFrame);
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    /**
     * Picks the MIME type from PlayInfo.streamType. For the first non-encoder codec that lists
     * that type, it stores the codec in mCodecInfo and returns skitChip's verdict. Only that first
     * match is examined, and the method returns false when nothing matches.
     */
    public boolean isSupportHardDecode() {
        if (PlayInfo.streamType == PlayInfo.StreamType.H265) {
            mMimeType = MIME_TYPE_H265;
        } else {
            mMimeType = MIME_TYPE_H264;
        }

        final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        final MediaCodecInfo[] mediaCodecInfos = mediaCodecList.getCodecInfos();

        for (MediaCodecInfo codecInfo : mediaCodecInfos) {
            if (codecInfo.isEncoder()) continue;
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mMimeType)) {
                    final String codecString = codecInfo.getName();
                    mCodecInfo = codecInfo;
                    LogUtils.d("解码器", "codec:" + codecString + ",MIME=" + type);
                    LogManager.getInstance().addLog("查找硬件的解码器 :" + codecString);
                    return skitChip(codecString.toUpperCase());
                }
            }
        }
        return false;
    }

    /**
     * Refuses hardware decoding when the upper-cased device manufacturer contains any of four
     * fixed substrings; otherwise it defers to BaseApplication.setDecodeType. The chip name is
     * only logged.
     */
    private boolean skitChip(String chip) {

        String manufacturer = Build.MANUFACTURER.toUpperCase();
        LogManager.getInstance().addLog("解码器：设备：" + manufacturer + " 解码器：" + chip);
        LogUtils.d("解码器：设备：" + manufacturer + " 解码器：" + chip);
        if (manufacturer.contains("ONEPLUS")) {//一加
            return false;
        } else if (manufacturer.contains("VIVO")) {//vivo
            return false;
        } else if (manufacturer.contains("OPPO")) {//oppo
            return false;
        } else if (manufacturer.contains("XIAOMI")) {//小米
            return false;
        } else {

            return BaseApplication.getInstance().setDecodeType();
        }
    }

    /**
     * 打印所有编解码器
     */
    public void readList() {
        // Logs regular codecs in four groups: decoders, then encoders. Each is split into names
        // starting with "OMX.google", labelled software here, followed by the rest, labelled
        // hardware.
        final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        final MediaCodecInfo[] mediaCodecInfos = mediaCodecList.getCodecInfos();


        LogUtils.e("解码器列表：");
        for (MediaCodecInfo codecInfo : mediaCodecInfos) {
            if (codecInfo.isEncoder()) continue;
            final String codecString = codecInfo.getName();
            if (codecString.startsWith("OMX.google")) {
                LogUtils.e("软解->" + codecString);
            }
        }
        for (MediaCodecInfo codecInfo : mediaCodecInfos) {
            if (codecInfo.isEncoder()) continue;
            final String codecString = codecInfo.getName();
            if (codecString.startsWith("OMX.google")) {
                continue;
            }
            LogUtils.e("硬解->" + codecString);
        }

        LogUtils.e("编码器列表：");
        for (MediaCodecInfo codecInfo : mediaCodecInfos) {
            if (!codecInfo.isEncoder()) continue;
            final String codecString = codecInfo.getName();
            if (codecString.startsWith("OMX.google")) {
                LogUtils.e("软编->" + codecString);
            }
        }
        for (MediaCodecInfo codecInfo : mediaCodecInfos) {
            if (!codecInfo.isEncoder()) continue;
            final String codecString = codecInfo.getName();
            if (codecString.startsWith("OMX.google")) {
                continue;
            }
            LogUtils.e("硬编->" + codecString);
        }

    }

    /**
     * Returns the first entry in the stored decoder's color format list that is YUV 420 planar or
     * semi-planar; the flag stops the loop at that match. For a list of [other, SemiPlanar,
     * Planar] it returns SemiPlanar, which later selects the NV12 conversion path. It returns 0
     * when neither appears.
     */
    public int getColorFormat() {
        MediaCodecInfo.CodecCapabilities codecCapabilities = mCodecInfo.getCapabilitiesForType(mMimeType);
        LogUtils.d("length-" + codecCapabilities.colorFormats.length + "==" + Arrays.toString(codecCapabilities.colorFormats));
        int colorFormat = 0;
        boolean flag = false;
        for (int i = 0; i < codecCapabilities.colorFormats.length && !flag; i++) {
            switch (codecCapabilities.colorFormats[i]) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    //planar i420
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    //semi-planar nv12

                    colorFormat = codecCapabilities.colorFormats[i];
                    flag = true;
                    break;
                default:
                    LogUtils.d("Skipping unsupported color format " + codecCapabilities.colorFormats[i]);
                    break;
            }
        }
        LogUtils.d("color format " + colorFormat);
        return colorFormat;
    }

    /**
     * Returns a delivered array to the pool. Nothing happens after release, when the pool is null,
     * and offer refuses the array if the pool is already at capacity.
     */
    public void reset(byte[] data) {
        if (frameQueuePool != null)
            frameQueuePool.offer(data);
    }

}
