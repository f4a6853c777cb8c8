package com.valdelix.baselibrary.egl.manager;

/**
 * Recording of the displayed picture to an MP4 file, with the time-lapse, slow-motion, frame-rate
 * and music settings of the next recording.
 */
public class VideoManager {
    private static final VideoManager INSTANCE = new VideoManager();
    private boolean timeLapseRecord;
    private boolean slowRecord;
    private int frameRate = 25;
    private boolean insertFrame;
    private String mergeMusicPath;
    private int timeLapseFrameStep = 1;
    private int slowTimes = 1;

    public interface OnMediaListener {
        void onStarted();

        void onStopped();

        void onThrowable(Throwable throwable);
    }

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public void setTimeLapseRecord(boolean timeLapseRecord) {
        this.timeLapseRecord = timeLapseRecord;
    }

    public void setSlowRecord(boolean slowRecord) {
        this.slowRecord = slowRecord;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setInsertFrame(boolean insertFrame) {
        this.insertFrame = insertFrame;
    }

    public void setMergeMusicPath(String mergeMusicPath) {
        this.mergeMusicPath = mergeMusicPath;
    }

    public void setTimeLapseFrameStep(int timeLapseFrameStep) {
        this.timeLapseFrameStep = timeLapseFrameStep;
    }

    public void setSlowTimes(int slowTimes) {
        this.slowTimes = slowTimes;
    }

    /** The encoder of the display layer is not written yet: the listener is told so. */
    public void onStartVideo(String path, boolean audio, OnMediaListener listener) {
        listener.onThrowable(new UnsupportedOperationException("recording from the display is not available yet: " + path));
    }

    public void onStopVideo() {
    }
}
