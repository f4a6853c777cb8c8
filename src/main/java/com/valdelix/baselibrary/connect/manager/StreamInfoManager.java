/*
 * Collects one-second playback statistics and hands them to a listener. Callers add to the
 * counters through the synchronized setters. After start, a single-thread scheduler runs infoTask
 * once a second: it formats the counters into a RealTimeStreamInfo, passes it to the listener and
 * then zeroes them. release stops the timer and drops the shared instance, so the next getInstance
 * builds a fresh one with zeroed state.
 */
package com.valdelix.baselibrary.connect.manager;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.RealTimeStreamInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamInfoManager {

    public interface OnStreamInfoListener{
        void onUpdate(RealTimeStreamInfo info);
    }

    private static StreamInfoManager mInstance;
    private RealTimeStreamInfo mRealTimeStreamInfo;
    private OnStreamInfoListener mOnStreamInfoListener;

    private ScheduledExecutorService mExecutorService;

    private int mDecodeFps;
    private int mDrawerFps;
    private int mFHFps;
    private long mDecodeTime =0L;//accumulated decode time

    private int mIFrameSize; //I frame size
    private int frameWidth,frameHeight; //stream resolution
    private int mFrameSize;//bytes received in the current interval

    private StreamInfoManager() {

    }

    public static StreamInfoManager getInstance(){
        if(mInstance==null){
            mInstance = new StreamInfoManager();
        }
        return mInstance;
    }

    public void start(OnStreamInfoListener onStreamInfoListener){

        this.mOnStreamInfoListener = onStreamInfoListener;

        // A new info object is made on every call, but the timer is scheduled only when none is
        // running. A repeated start therefore swaps the listener and target object without adding
        // a second task.
        mRealTimeStreamInfo = new RealTimeStreamInfo();

        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.scheduleAtFixedRate(infoTask, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void release(){
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        mInstance = null;
    }

    private final Runnable infoTask = new Runnable() {
        @Override
        public void run() {
            // Locking on the instance uses the same monitor as the synchronized setters, so no
            // increment can land between the reads and the reset below.
            synchronized (StreamInfoManager.this) {

                // Bytes of the last second in KB, rounded to two places: 2000 bytes gives
                // 1.953125, times 100 rounds to 195, which becomes 1.95.
                float size = (float) Math.round((mFrameSize / 1024F) * 100) / 100;
                long decodeTime = mDecodeTime/PlayInfo.frameRate;

                if(mOnStreamInfoListener!=null) {

                    String message = String.format("%s x %s\nDecodeFps %s\nFHFps %s\nDrawerFps %s\n%s kb/s\nIFrame Size: %s \nDecodeTime: %s", frameWidth,frameHeight,mDecodeFps,mFHFps, mDrawerFps, size, mIFrameSize, decodeTime);

                    mRealTimeStreamInfo.setFrameWidth(frameWidth);
                    mRealTimeStreamInfo.setFrameHeight(frameHeight);
                    mRealTimeStreamInfo.setFps(mDecodeFps);
                    mRealTimeStreamInfo.setSize(size);
                    mRealTimeStreamInfo.setMessage(message);

                    mOnStreamInfoListener.onUpdate(mRealTimeStreamInfo);
                }

                // The counters are zeroed even when no listener is set, so each report covers only
                // the last interval. Resolution and I-frame size keep their last values.
                mFrameSize = 0;
                mDecodeFps = 0;
                mFHFps = 0;
                mDrawerFps = 0;
                mDecodeTime = 0;
            }
        }
    };

    public void setFrameResolution(int width,int height){
        frameWidth = width;
        frameHeight = height;
    }

    public synchronized void setFrameSize(int frameSize) {
        mFrameSize += frameSize;
    }

    public synchronized void setDecodeFps() {
        mDecodeFps+=1;
    }

    public synchronized void setDrawerFps(){
        mDrawerFps +=1;
    }

    public synchronized void setFHFps() {
        mFHFps +=1;
    }

    public void setIFrameSize(int size){
        mIFrameSize = size;
    }

    public synchronized void setDecodeTime(long subtract) {
        mDecodeTime += subtract;
    }
}
