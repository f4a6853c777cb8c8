package com.valdelix.baselibrary.egl.filter.base;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;

/**
 * The real-time passes between the frame and the display: the colour filter and the zoom and
 * shift that photos and recordings carry. With SOURCE or NONE, no zoom and no shift, the texture
 * passes through untouched.
 */
public class AFilterGroup {
    private final AFilter mFilter = new AFilter();
    private FilterType mFilterType = FilterType.SOURCE;
    private float mZoomScale = 1f;
    private float mTranslationX, mTranslationY;

    public int drawFrameBuffer(int textureId) {
        if ((mFilterType == FilterType.SOURCE || mFilterType == FilterType.NONE)
                && mZoomScale == 1f && mTranslationX == 0f && mTranslationY == 0f) {
            return textureId;
        }
        return mFilter.drawFrameBuffer(textureId);
    }

    public void onInputSizeChanged(int width, int height) {
        mFilter.onInputSizeChanged(width, height);
        mFilter.initFramebuffer(width, height);
    }

    public void onDisplayChanged(int width, int height) {
        mFilter.onDisplayChanged(width, height);
    }

    public void changeFilter(FilterType filterType) {
        mFilterType = filterType;
    }

    public void changeZoomScale(Zoom zoom, float zoomScale) {
        mZoomScale = zoomScale;
        mFilter.setPosition(mZoomScale, mTranslationX, mTranslationY);
    }

    public void changeTranslation(float x, float y) {
        mTranslationX = x;
        mTranslationY = y;
        mFilter.setPosition(mZoomScale, mTranslationX, mTranslationY);
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    public void release() {
        mFilter.release();
    }
}
