/*
 * Mutable holder for one snapshot of live-stream figures: frame width and height, frames per
 * second, a float size and a message, written through setters and read back through getters. No
 * value is validated, and a new instance reads zero for the numbers and null for the message.
 */
package com.valdelix.baselibrary.model;

public class RealTimeStreamInfo {
    private int frameWidth;
    private int frameHeight;
    private int fps;
    private float size;
    private String message;

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFps() {
        return fps;
    }

    public float getSize() {
        return size;
    }

    public String getMessage() {
        return message;
    }
}
