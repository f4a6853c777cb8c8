/*
 * BitmapUtils.getWatermarkBitmap draws this bitmap on a copy of the photo, with its top-left
 * corner at (left, top) in pixels; a null bitmap leaves the photo unchanged.
 */
package com.valdelix.baselibrary.model;

import android.graphics.Bitmap;

/**
 * An image drawn onto a saved photo at (left, top).
 */
public class Watermark {
    private final Bitmap bitmap;
    private final int left;
    private final int top;

    public Watermark(Bitmap bitmap, int left, int top) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }
}
