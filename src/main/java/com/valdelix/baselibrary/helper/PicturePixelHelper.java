package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.model.MediaPixel;

/**
 * Size of the next photo; 0 keeps the size of the picture.
 */
public class PicturePixelHelper {
    public static int PIXEL_WIDTH;
    public static int PIXEL_HEIGHT;

    public static void setMediaPixel(MediaPixel pixel) {
        PIXEL_WIDTH = pixel == null ? 0 : pixel.getWidth();
        PIXEL_HEIGHT = pixel == null ? 0 : pixel.getHeight();
    }
}
