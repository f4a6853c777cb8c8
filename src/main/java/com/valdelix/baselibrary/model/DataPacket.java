package com.valdelix.baselibrary.model;

/**
 * One decoded frame (I420: the Y plane, then U, then V) on its way to the GL display.
 */
public class DataPacket {
    private final byte[] data;
    private final int width;
    private final int height;

    public DataPacket(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
