package com.valdelix.baselibrary.egl.filter.color;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.util.Zoom;

/**
 * Draws the finished picture on the screen, zoomed and shifted as the preview asks, once or twice
 * side by side for VR glasses.
 */
public class DisplayFilter extends AFilter {
    private float mScale = 1f;
    private float mTranslationX, mTranslationY;

    public void setZoomScale(Zoom zoom, float zoomScale) {
        mScale = zoomScale;
        setPosition(mScale, mTranslationX, mTranslationY);
    }

    public void setTranslation(float x, float y) {
        mTranslationX = x;
        mTranslationY = y;
        setPosition(mScale, mTranslationX, mTranslationY);
    }

    /** The picture in the left half and again in the right half of the display. */
    public void drawFrameSplit(int textureId) {
        int half = mDisplayWidth / 2;
        GLES20.glViewport(0, 0, half, mDisplayHeight);
        drawFrame(textureId);
        GLES20.glViewport(half, 0, half, mDisplayHeight);
        drawFrame(textureId);
    }
}
