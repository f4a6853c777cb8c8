package com.valdelix.baselibrary.egl.drawer;

import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.model.DataPacket;

import java.io.File;

/**
 * Hands the decoded frames (I420) to the renderer of the surface on screen, pauses and resumes
 * it, and has it save the frame on screen as a photo.
 */
public class DrawerManager {
    private static final DrawerManager INSTANCE = new DrawerManager();
    private GLSurfaceView mSurfaceView;
    private SurfaceRenderer mRenderer;
    private volatile boolean preview = true;

    public static DrawerManager getInstance() {
        return INSTANCE;
    }

    /** The newest surface takes the frames, with the zoom, shift and display set so far. */
    public synchronized void setSurfaceView(GLSurfaceView surfaceView, SurfaceRenderer renderer) {
        mSurfaceView = surfaceView;
        mRenderer = renderer;
        ParamsManager params = ParamsManager.getInstance();
        renderer.switchVR(params.getDisplay() == Display.DUAL);
        renderer.setZoomScale(params.getZoom(), params.getZoomScale(), false);
        renderer.setTranslation(params.getTranslationX(), params.getTranslationY(), false);
    }

    public synchronized SurfaceRenderer getRenderer() {
        return mRenderer;
    }

    public synchronized void setFrameBuffer(byte[] data, int width, int height) {
        if (preview && mRenderer != null) {
            mRenderer.setFrameBuffer(new DataPacket(data, width, height), width, height);
            mSurfaceView.requestRender();
        }
    }

    public void startPreview() {
        preview = true;
    }

    public void stopPreview() {
        preview = false;
    }

    /** The next frame drawn is saved at ParamsManager's picture path. */
    public synchronized void takePicture() {
        if (mRenderer != null) {
            mRenderer.callTakePicture(new File(ParamsManager.getInstance().getPicturePath()));
        }
    }
}
