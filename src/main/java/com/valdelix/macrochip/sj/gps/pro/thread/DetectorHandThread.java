package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

import com.valdelix.macrochip.sdk.JNIManage;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 手势识别线程: looks for a hand gesture in the newest frames. A photo gesture (1) posts
 * HAND_PHOTO (the countdown), a video gesture (0) posts HAND_VIDEO, no hand is -1; after either
 * gesture, detection pauses until setAction(true).
 */
public class DetectorHandThread extends Thread {
    public static final int HAND_PHOTO = 180501;
    public static final int HAND_VIDEO = 180502;

    private final Handler callBackHandler;
    private final Queue<byte[]> dataQueue = new LinkedList<>();
    private int yuvWidth, yuvHeight;
    private volatile boolean run = true;
    private volatile boolean action = true;
    private volatile boolean recording;

    public DetectorHandThread(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    @Override
    public void run() {
        while (run) {
            byte[] frame;
            synchronized (dataQueue) {
                frame = dataQueue.poll();
            }
            if (frame == null || !action) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            int gesture = JNIManage.detectorHand(yuvWidth, yuvHeight, frame, false);
            // While recording only the video gesture (to stop) counts.
            if (gesture == 1 && !recording) {
                action = false;
                callBackHandler.sendEmptyMessage(HAND_PHOTO);
            } else if (gesture == 0) {
                action = false;
                callBackHandler.sendEmptyMessage(HAND_VIDEO);
            }
        }
    }

    public void setYuvInfo(byte[] yuv, int width, int height) {
        yuvWidth = width;
        yuvHeight = height;
        synchronized (dataQueue) {
            // Only the newest frames matter: older ones are dropped beyond 2.
            while (dataQueue.size() > 2) {
                dataQueue.poll();
            }
            dataQueue.offer(yuv);
        }
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void cancel() {
        run = false;
    }
}
