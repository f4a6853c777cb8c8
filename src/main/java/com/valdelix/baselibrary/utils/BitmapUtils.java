package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valdelix.baselibrary.model.Watermark;

public class BitmapUtils {
    /** Mirrored left to right. */
    public static Bitmap getFlipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scaled to width x height; a size of 0 keeps the bitmap. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy with the watermark drawn on it; no watermark keeps the bitmap. */
    public static Bitmap getWatermarkBitmap(Bitmap bitmap, Watermark watermark) {
        if (watermark == null || watermark.getBitmap() == null) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(watermark.getBitmap(), watermark.getLeft(), watermark.getTop(), null);
        return result;
    }
}
