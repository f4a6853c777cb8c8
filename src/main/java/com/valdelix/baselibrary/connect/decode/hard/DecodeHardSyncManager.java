/*
 * Decodes H.264 frames synchronously on a worker thread that the constructor starts. Producers
 * push encoded frames with decodeFrame and grant decode passes with frameAvailableSoon. run spends
 * one grant per frame and calls decode, which attempts one input and one output per call. Decoded
 * pictures, tagged with the last reported size, wait in outputQueue until getHardFrame polls them.
 * mSync guards the grant counter and wakes the worker.
 */
package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.Define;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class DecodeHardSyncManager implements Runnable {

    /**
     * Created on the first getInstance call; creating it starts the worker thread running run.
     */
    private static DecodeHardSyncManager mInstance;

    private final static String MIME_TYPE = "video/avc";
    /**
     * Both queues hold at most 50 entries, and offer drops new items when a queue is full rather
     * than blocking.
     */
    private final static int MAX_QUEUE_SIZE = 50;
    /**
     * 30 * 1000 µs = 30 ms, the wait allowed for each dequeue call.
     */
    private final static long DEFAULT_TIMEOUT_US = 30 * 1000;

    private final Object mSync = new Object();
    /**
     * Pending decode grants. frameAvailableSoon adds them and run consumes one per frame the codec
     * accepts; the counter is read and written under mSync.
     */
    private int mRequestDrain;

    private MediaCodec mCodec;
    /**
     * Set by decode: true when the frame was queued to the codec or when no codec exists. When it
     * is false, run leaves the frame at the head of inputQueue for a retry.
     */
    private boolean mInputTaken;

    private final ArrayBlockingQueue<byte[]> inputQueue = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE);
    private final ArrayBlockingQueue<Define.FrameInfo> outputQueue = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE);

    /**
     * Stays 0 until the codec reports an output format change.
     */
    private int formatWidth = 0;
    private int formatHeight = 0;

    private MediaCodec.BufferInfo mBufferInfo;

    private OnUpdateFrameListener onUpdateFrameListener;

    public static DecodeHardSyncManager getInstance() {
        if (mInstance == null) {
            mInstance = new DecodeHardSyncManager();
        }
        return mInstance;
    }

    private DecodeHardSyncManager(){
        new Thread(this, this.getClass().getSimpleName()).start();
    }

    /**
     * Configures a 1280x720 H.264 decoder that requests planar YUV 420 and starts it in
     * synchronous mode, with no callback set. Any Throwable is caught and only logged.
     */
    public void initCodec() {
        try {
            mBufferInfo = new MediaCodec.BufferInfo();

            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

            String name = mediaCodecList.findDecoderForFormat(format);
            Log.d("解码器", "name is "+name);


            mCodec = MediaCodec.createByCodecName(name);
            LogUtils.d("mCodec", mCodec.getName());

            mCodec.configure(format, null, null, 0);
            mCodec.start();

            LogUtils.d("DecodeHardManager 硬解码创建成功 ");
        } catch (Throwable e) {
            LogUtils.e("DecodeHardManager 硬解码创建失败 :" + e.getCause());
            e.printStackTrace();
        }
    }


    /**
     * Synchronized like decode, so the codec is never stopped in the middle of a decode call.
     */
    public synchronized void release() {
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
    }

    /**
     * Adds one grant, wakes the worker and returns true.
     */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            mRequestDrain = mRequestDrain + 1;
            LogUtils.d("帧可用", mRequestDrain);
            mSync.notifyAll();
        }
        return true;
    }

    /**
     * A frame offered while 50 are already waiting is dropped. The notify lets the worker recheck
     * in case grants are already pending.
     */
    public void decodeFrame(byte[] data) {
        inputQueue.offer(data);
        synchronized (mSync) {
            mSync.notifyAll();
        }
        LogUtils.d("线程循环 输入h264", inputQueue.size(), mRequestDrain);
    }

    @Override
    public void run() {

        // Each pass takes at most one drain request, and only while inputQueue holds data. A frame
        // the codec did not accept keeps its request. Otherwise the thread waits for the next
        // notify, and interruption ends the loop.
        for(;;){

            boolean localRequestDrain = false;
            synchronized (mSync) {
                if (mRequestDrain > 0 && inputQueue.size() > 0) {
                    localRequestDrain = true;
                    mRequestDrain--;
                }
            }
            LogUtils.d("localRequestDrain = " + localRequestDrain);
            if (localRequestDrain) {
                byte[] data = inputQueue.peek();
                decode(data);
                if (mInputTaken) {
                    inputQueue.poll();
                } else {
                    synchronized (mSync) {
                        mRequestDrain++;
                    }
                }
            } else {
                synchronized (mSync) {
                    try {
                        // The condition is checked again under the lock, so a notify sent after
                        // the earlier check is not missed.
                        if (mRequestDrain == 0 || inputQueue.size() == 0) mSync.wait();
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * One input and one output attempt per call, each waiting up to 30 ms. Without a codec the
     * frame is dropped.
     */
    public synchronized void decode(byte[] inputFrame){
        // Starts as true only when there is no codec, so run discards the frame instead of
        // retrying it.
        mInputTaken = mCodec == null;
        if (mCodec == null) return;
        int inputBufferIndex = mCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputBufferIndex);
            if (inputBuffer != null) {
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(inputFrame, 0, inputFrame.length);
                ((Buffer) inputBuffer).limit(inputFrame.length);
                mCodec.queueInputBuffer(inputBufferIndex, 0, inputFrame.length, System.nanoTime(), 0);
                mInputTaken = true;
            }
        }

        // Output is polled even when the input was not accepted. At most one picture leaves per
        // call, so output can trail input by several frames.
        int outputBufferIndex = mCodec.dequeueOutputBuffer(mBufferInfo, DEFAULT_TIMEOUT_US);

        if (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = mCodec.getOutputBuffer(outputBufferIndex);

            if (outputBuffer != null) {
                ((Buffer) outputBuffer).position(mBufferInfo.offset);
                ((Buffer) outputBuffer).limit(mBufferInfo.offset + mBufferInfo.size);
                // After position and limit are set, remaining equals info.size; with offset 0 and
                // size 1,382,400 the new array has that many bytes. Every picture gets a fresh
                // array.
                byte[] buff = new byte[outputBuffer.remaining()];
                outputBuffer.get(buff, 0, mBufferInfo.size);
                // Dropped when outputQueue already holds 50 pictures.
                outputQueue.offer(new Define.FrameInfo(buff, formatWidth, formatHeight));

                mCodec.releaseOutputBuffer(outputBufferIndex, false);

                ((Buffer) outputBuffer).clear();
            }
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Subsequent data will conform to new format.
            MediaFormat newFormat = mCodec.getOutputFormat();
            if (newFormat == null) return ;
            formatWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
            formatHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
    }

    public Define.FrameInfo getHardFrame(){
        // An empty queue yields a placeholder FrameInfo with null data and a 0x0 size instead of
        // blocking.
        if(outputQueue.size()<=0) return new Define.FrameInfo(null,0,0) ;
        return outputQueue.poll();
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }



}
