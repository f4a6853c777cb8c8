/*
 * Each constant carries a width and height in pixels, all 16:9; the photo and video pixel helpers
 * copy them, storing 0 for a null constant.
 */
package com.valdelix.baselibrary.model;

/**
 * Size of a saved photo or video.
 */
public enum MediaPixel {
    P_720(1280, 720),
    P_1080(1920, 1080),
    P_4K(3840, 2160),
    P_6K_6144_3456(6144, 3456);

    private final int width;
    private final int height;

    MediaPixel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
