package com.valdelix.sdk;

/**
 * Types the native decoder hands back.
 */
public class Define {
    /** One decoded frame (I420) and its size. */
    public static class FrameInfo {
        private final byte[] frame;
        private final int width;
        private final int height;

        public FrameInfo(byte[] frame, int width, int height) {
            this.frame = frame;
            this.width = width;
            this.height = height;
        }

        public byte[] getFrame() {
            return frame;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
