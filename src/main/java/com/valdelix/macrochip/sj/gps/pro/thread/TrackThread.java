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
     * The same resultRect array is sent in every TRACK_RESULT message and is overwritten by the
     * next frame.
     */
    private int[] resultRect = new int[4];//输出的跟踪框信息
    private int[] followData = new int[4];//手动跟踪框信息
    private int yuvWidth,yuvHeight;
    private boolean follow;//是否手动跟踪
    private boolean run = true;
    private final Queue<byte[]> dataQueue = new LinkedList<>();//yuv/jpeg数据缓存队列
    private boolean isJpg = false;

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
            synchronized (dataQueue) {
                frame = dataQueue.poll();
            }
            if (frame != null) {
                long start = System.currentTimeMillis();
                boolean result = isJpg ?
                        JNIManage.setJpegData(frame, resultRect, follow, followData) :
                        JNIManage.setYUVData(frame, yuvWidth, yuvHeight, resultRect, follow, followData);
                // A true result means the target was lost. Manual follow is cleared so later
                // frames are not sent with the old box.
                if (result) {
                    follow = false;//丢失跟踪目标
                    callBackHandler.sendEmptyMessage(TRACK_LOSE);
                }

                Message message = new Message();
                message.obj = resultRect;
                message.what = TRACK_RESULT;
                callBackHandler.sendMessage(message);

                Message message2 = new Message();
                long end = System.currentTimeMillis();
                // TRACK_TIME carries a Long holding the milliseconds since the native call began.
                message2.obj = end - start;
                message2.what = TRACK_TIME;
                callBackHandler.sendMessage(message2);


            }
        }

    }

    public void setYuvInfo(byte[] yuv, int width, int height){
        isJpg = false;
        yuvWidth = width;
        yuvHeight = height;
        synchronized (dataQueue) {
            // Oldest frames are dropped while more than 10 are queued, so at most 11 remain after
            // the offer.
            while (dataQueue.size() > 10) {
                dataQueue.poll();
            }
            dataQueue.offer(yuv);
        }
    }

    public void setJpgData(byte[] jpg){
        // isJpg is shared, so the latest setter decides how every queued frame is decoded.
        isJpg = true;
        synchronized (dataQueue) {
            while (dataQueue.size() > 10) {
                dataQueue.poll();
            }
            dataQueue.offer(jpg);
        }

    }



    public void setYuvInfoBySync(byte[] yuv, int width, int height){
        // This stops the loop and processes the frame on the caller's thread instead.
        run = false;
        long start = System.currentTimeMillis();
        boolean result =
                JNIManage.setYUVData(yuv, width, height, resultRect, follow, followData);
        if (result) {
            follow = false;//丢失跟踪目标
            callBackHandler.sendEmptyMessage(TRACK_LOSE);
        }

        Message message = new Message();
        message.obj = resultRect;
        message.what = TRACK_RESULT;
        callBackHandler.sendMessage(message);

        Message message2 = new Message();
        long end = System.currentTimeMillis();
        message2.obj = end - start;
        message2.what = TRACK_TIME;
        callBackHandler.sendMessage(message2);
    }

    public void setFollowData(int[] followData){
        // The caller's array is kept by reference, and the next frame uses it as the manual
        // tracking box.
        this.followData = followData;
        follow = true;
    }

    public void setFollow(boolean follow){
        this.follow = follow;
    }

    public void cancel(){
        // The loop exits after the frame it is currently processing.
        run = false;
    }
}
