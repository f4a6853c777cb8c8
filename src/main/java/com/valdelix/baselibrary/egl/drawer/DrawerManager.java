package com.valdelix.baselibrary.egl.drawer;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the decoded frames (I420) to the display, pauses and resumes it, and saves the frame on
 * screen as a photo.
 */
public class DrawerManager {
    private static final DrawerManager INSTANCE = new DrawerManager();
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private boolean preview = true;

    public static DrawerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setFrameBuffer(byte[] data, int width, int height) {
        if (preview) {
            frame = data;
            frameWidth = width;
            frameHeight = height;
        }
    }

    public void startPreview() {
        preview = true;
    }

    public void stopPreview() {
        preview = false;
    }

    /** Saves the current frame as a JPEG at ParamsManager's picture path. */
    public synchronized void takePicture() {
        String path = ParamsManager.getInstance().getPicturePath();
        if (frame == null || path == null) {
            LogUtils.e("takePicture: no frame");
            return;
        }
        int ySize = frameWidth * frameHeight;
        byte[] nv21 = new byte[ySize * 3 / 2];
        System.arraycopy(frame, 0, nv21, 0, ySize);
        int quarter = ySize / 4;
        for (int i = 0; i < quarter && ySize + quarter + i < frame.length; i++) {
            nv21[ySize + 2 * i] = frame[ySize + quarter + i];
            nv21[ySize + 2 * i + 1] = frame[ySize + i];
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            new YuvImage(nv21, ImageFormat.NV21, frameWidth, frameHeight, null)
                    .compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 95, out);
            FileUtils.refreshDatabase(path);
        } catch (IOException e) {
            LogUtils.e("takePicture", e);
        }
    }
}
