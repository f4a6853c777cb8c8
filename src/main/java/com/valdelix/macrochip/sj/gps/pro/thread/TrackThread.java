/*
 * Feeds camera frames to the native tracker on a background loop and reports each outcome to a
 * Handler. setYuvInfo and setJpgData queue frames. run polls one frame with its format flag and
 * calls the matching JNIManage method with the current follow state and box. It posts TRACK_LOSE
 * when that call returns true, then TRACK_RESULT and TRACK_TIME. setYuvInfoBySync does the same
 * work on the caller's thread and stops the loop.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 拍照跟踪线程，传递数据
 */

public class TrackThread extends Thread {
    /**
     * Each TRACK_RESULT message carries its own copy of resultRect, which is overwritten by the
     * next frame.
     */
    private int[] resultRect = new int[4];//输出的跟踪框信息
    private int[] followData = new int[4];//手动跟踪框信息
    /**
     * Every queued YUV frame shares these, so run uses the width and height from the latest
     * setYuvInfo call.
     */
    private int yuvWidth,yuvHeight;
    private boolean follow;//是否手动跟踪
    private boolean run = true;
    private final Queue<byte[]> dataQueue = new LinkedList<>();//yuv/jpeg数据缓存队列
    /**
     * Holds one format flag per queued frame, true for JPEG. Both queues change together under the
     * dataQueue lock, so they stay aligned.
     */
    private final Queue<Boolean> formatQueue = new LinkedList<>();

    private Handler callBackHandler;

    public static final int TRACK_LOSE = 180600;
    public static final int TRACK_RESULT = 180601;
    public static final int TRACK_TIME = 180602;

    public TrackThread(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    @Override
    public void run() {
        super.run();
        // The loop never waits, so it spins while the queue is empty. The queue is read under its
        // lock, as the producers write it, so that this thread sees their frames.
        while (run) {
            byte[] frame;
            Boolean frameIsJpg;
            synchronized (dataQueue) {
                frame = dataQueue.poll();
                frameIsJpg = formatQueue.poll();
            }
            if (frame != null) {
                long start = System.currentTimeMillis();
                boolean result = Boolean.TRUE.equals(frameIsJpg) ?
                        JNIManage.setJpegData(frame, resultRect, follow, followData) :
                        JNIManage.setYUVData(frame, yuvWidth, yuvHeight, resultRect, follow, followData);
                // A true result clears follow, so later frames pass follow as false until
                // setFollowData or setFollow sets it again.
                if (result) {
                    follow = false;//丢失跟踪目标
                    callBackHandler.sendEmptyMessage(TRACK_LOSE);
                }

                Message message = new Message();
                message.obj = resultRect.clone();
                message.what = TRACK_RESULT;
                callBackHandler.sendMessage(message);

                Message message2 = new Message();
                long end = System.currentTimeMillis();
                // This is the elapsed time in milliseconds for the native call and the posts
                // before it, boxed as a Long.
                message2.obj = end - start;
                message2.what = TRACK_TIME;
                callBackHandler.sendMessage(message2);


            }
        }

    }

    public void setYuvInfo(byte[] yuv, int width, int height){
        yuvWidth = width;
        yuvHeight = height;
        synchronized (dataQueue) {
            // Oldest frames are dropped while more than ten are queued, then one is added, so the
            // queue holds at most eleven. With eleven queued, one is dropped and the new one
            // added.
            while (dataQueue.size() > 10) {
                dataQueue.poll();
                formatQueue.poll();
            }
            dataQueue.offer(yuv);
            formatQueue.offer(false);
        }
    }

    public void setJpgData(byte[] jpg){
        // Each queued frame keeps its own format, so it is decoded as it was queued.
        synchronized (dataQueue) {
            while (dataQueue.size() > 10) {
                dataQueue.poll();
                formatQueue.poll();
            }
            dataQueue.offer(jpg);
            formatQueue.offer(true);
        }

    }



    public void setYuvInfoBySync(byte[] yuv, int width, int height){
        // Clearing run ends the background loop after its current pass, and queued frames are left
        // unprocessed.
        run = false;
        long start = System.currentTimeMillis();
        boolean result =
                JNIManage.setYUVData(yuv, width, height, resultRect, follow, followData);
        if (result) {
            follow = false;//丢失跟踪目标
            callBackHandler.sendEmptyMessage(TRACK_LOSE);
        }

        Message message = new Message();
        message.obj = resultRect.clone();
        message.what = TRACK_RESULT;
        callBackHandler.sendMessage(message);

        Message message2 = new Message();
        long end = System.currentTimeMillis();
        message2.obj = end - start;
        message2.what = TRACK_TIME;
        callBackHandler.sendMessage(message2);
    }

    public void setFollowData(int[] followData){
        // The array itself is stored and passed to the native call for each frame while follow is
        // true.
        this.followData = followData;
        follow = true;
    }

    public void setFollow(boolean follow){
        this.follow = follow;
    }

    public void cancel(){
        // The loop exits after finishing the frame it is on; queued frames stay in the queue.
        run = false;
    }
}
