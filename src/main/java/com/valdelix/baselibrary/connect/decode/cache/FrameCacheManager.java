/*
 * Buffers incoming frames in a singleton queue and hands them to a listener at a fixed pace,
 * holding about CACHE_FRAME_SIZE frames in reserve to smooth delivery. Callers set the two public
 * static settings, offer frames and call schedule() once. Each tick polls frames and passes them,
 * with the stored width and height, to the listener. release() stops the timer, resets the
 * settings and drops the singleton.
 */
package com.valdelix.baselibrary.connect.decode.cache;

import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @apiNote 图像缓存管理
 */
public class FrameCacheManager {

    /**
     * Frames held back as a reserve; caching counts as enabled only when both this and
     * FRAME_INTERVAL_TIME are nonzero.
     */
    public static int CACHE_FRAME_SIZE = 0;
    public static long FRAME_INTERVAL_TIME = 0;


    private final ConcurrentLinkedQueue<byte[]> mCacheQueue = new ConcurrentLinkedQueue<>();
    private boolean mCacheSESStart = false;
    private ScheduledExecutorService mExecutorService;
    private int frameWidth;
    private int frameHeight;

    private OnUpdateFrameListener onUpdateFrameListener;

    private static volatile FrameCacheManager mInstance = null;

    private FrameCacheManager() {
    }

    public static FrameCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (FrameCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new FrameCacheManager();
                }
            }
        }
        return mInstance;
    }

    //启动定时线程
    public void schedule() {
        // The flag makes repeated calls start no second timer until release() resets it.
        if (!mCacheSESStart) {
            mCacheSESStart = true;
            LogUtils.d("启动缓存定时线程", CACHE_FRAME_SIZE, FRAME_INTERVAL_TIME);
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first tick waits CACHE_FRAME_SIZE intervals so the reserve can fill. The unit is
            // microseconds: 3 frames at 33333 gives a first tick after 99999 µs, then one every
            // 33333 µs. FRAME_INTERVAL_TIME must be positive, or scheduleAtFixedRate throws
            // IllegalArgumentException.
            mExecutorService.scheduleAtFixedRate(mPollFrameTask, CACHE_FRAME_SIZE * FRAME_INTERVAL_TIME,
                    FRAME_INTERVAL_TIME, TimeUnit.MICROSECONDS);
        }
    }

    public void setWidthAndHeight(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public void offer(byte[] data) {
        mCacheQueue.offer(data);
    }

    public void clear() {
        if (getCacheSize() > 0) {
            mCacheQueue.clear();
        }
    }

    private final Runnable mPollFrameTask = new Runnable() {

        @Override
        public void run() {
            int size = mCacheQueue.size();
            if (size == 0) {
                return;
            }
            //一次性取出多余缓存帧进行刷新
            int removeSize = size - CACHE_FRAME_SIZE;
            for (int i = 0; i < removeSize; i++) {
                byte[] frameData = mCacheQueue.poll();
                if(onUpdateFrameListener != null && frameData != null){
                    onUpdateFrameListener.onUpdateFrame(frameWidth, frameHeight, frameData);
                }
            }
            byte[] frameData = mCacheQueue.poll();
            if(onUpdateFrameListener != null && frameData != null){
                onUpdateFrameListener.onUpdateFrame(frameWidth, frameHeight, frameData);
            }
        }
    };


    private int getCacheSize() {
        return mCacheQueue.size();
    }

    public boolean isCacheFrameEnable() {
        return CACHE_FRAME_SIZE != 0 && FRAME_INTERVAL_TIME != 0;
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    public void release(){
        if(mExecutorService!=null){
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        mCacheQueue.clear();
        CACHE_FRAME_SIZE = 0;
        FRAME_INTERVAL_TIME = 0;
        mCacheSESStart = false;
        // The next getInstance() builds a fresh object; references kept to the old one still point
        // at it.
        mInstance = null;

    }



}
