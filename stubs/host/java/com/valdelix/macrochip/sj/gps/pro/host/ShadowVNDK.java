// Stand-in for the native library "vison_main" behind com.valdelix.sdk.VNDK, which cannot load on
// the JVM: a Robolectric shadow (listed in robolectric.properties) that skips System.loadLibrary.
// It re-frames the device stand-in's video stream and "decodes" by passing its raw I420 frames
// through. The stream is a run of frames
//   FA CE type seq(2) len(4) payload[len]      (little-endian; type A1 = I-frame, A0 = other)
// and a payload is w(2) h(2) followed by the I420 picture (see Drone.videoFrame).
package com.valdelix.macrochip.sj.gps.pro.host;

import com.valdelix.sdk.VNDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@Implements(VNDK.class)
public class ShadowVNDK {
    /** Version of this stand-in, reported where the app logs the SDK's version. */
    public static final String VERSION = "host-1.0";
    static final int HEADER = 9;

    private static final Object lock = new Object();
    private static ByteArrayOutputStream stream = new ByteArrayOutputStream();

    @Resetter
    public static void reset() {
        synchronized (lock) {
            stream = new ByteArrayOutputStream();
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("vison_main") is skipped
    }

    @Implementation
    protected static String getVersion() {
        return VERSION;
    }

    @Implementation
    protected static void setShowLog(boolean showLog) {
        // the native side has no log of its own here
    }

    @Implementation
    protected static void createVideoStream(int type) {
        reset();
    }

    @Implementation
    protected static void releaseVideoStream() {
        reset();
    }

    @Implementation
    protected static void addVideoStream(byte[] data, int length) {
        synchronized (lock) {
            stream.write(data, 0, length);
            lock.notifyAll();
        }
    }

    /**
     * The next whole frame of the stream, or null when none arrives within 100 ms. header gets
     * the frame's sequence number, length, type and last 4 bytes.
     */
    @Implementation
    protected static byte[] getVideoOneFrameArray(boolean needStamp, int[] header) throws InterruptedException {
        synchronized (lock) {
            long end = System.currentTimeMillis() + 100;
            while (true) {
                byte[] buf = stream.toByteArray();
                int start = 0;
                while (start + 1 < buf.length && !(buf[start] == (byte) 0xFA && buf[start + 1] == (byte) 0xCE)) {
                    start++;
                }
                if (buf.length - start >= HEADER) {
                    ByteBuffer h = ByteBuffer.wrap(buf, start, HEADER).order(ByteOrder.LITTLE_ENDIAN);
                    h.getShort();
                    int type = h.get() & 0xff;
                    int seq = h.getShort() & 0xffff;
                    int len = h.getInt();
                    if (buf.length - start - HEADER >= len) {
                        byte[] frame = Arrays.copyOfRange(buf, start + HEADER, start + HEADER + len);
                        stream = new ByteArrayOutputStream();
                        stream.write(buf, start + HEADER + len, buf.length - start - HEADER - len);
                        header[0] = seq;
                        header[1] = len;
                        header[2] = type;
                        for (int i = 0; i < 4 && len >= 4; i++) {
                            header[3 + i] = frame[len - 4 + i];
                        }
                        return frame;
                    }
                }
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) {
                    return null;
                }
                lock.wait(wait);
            }
        }
    }

    @Implementation
    protected static boolean initDecode(int useMediaDecoder) {
        return true;
    }

    @Implementation
    protected static void releaseDecode() {
    }

    /** The payload's I420 picture as it is; info gets width, height and length. */
    @Implementation
    protected static byte[] decodeFrameArray(byte[] frame, int length, int[] info) {
        if (length < 4) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(frame, 0, 4).order(ByteOrder.LITTLE_ENDIAN);
        int w = b.getShort() & 0xffff;
        int h = b.getShort() & 0xffff;
        if (length - 4 != w * h * 3 / 2) {
            return null;
        }
        info[0] = w;
        info[1] = h;
        info[2] = length - 4;
        return Arrays.copyOfRange(frame, 4, length);
    }
}
