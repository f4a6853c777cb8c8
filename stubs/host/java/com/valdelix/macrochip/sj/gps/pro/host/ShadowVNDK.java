// Stand-in for the native library "vison_main" behind com.valdelix.sdk.VNDK, which cannot load on
// the JVM: a Robolectric shadow (listed in robolectric.properties) that skips System.loadLibrary.
// It re-frames the device stand-in's video stream and its USB messages, and "decodes" by passing
// its raw I420 frames through. The stream is a run of frames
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

    private static StreamBuffer video = new StreamBuffer(false);
    private static StreamBuffer usb = new StreamBuffer(true);

    @Resetter
    public static void reset() {
        video = new StreamBuffer(false);
        usb = new StreamBuffer(true);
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
        video = new StreamBuffer(false);
    }

    @Implementation
    protected static void releaseVideoStream() {
        video = new StreamBuffer(false);
    }

    @Implementation
    protected static void addVideoStream(byte[] data, int length) {
        video.add(data, length);
    }

    /**
     * The next whole frame of the stream, or null when none arrives within 100 ms. header gets
     * the frame's sequence number, length, type and last 4 bytes.
     */
    @Implementation
    protected static byte[] getVideoOneFrameArray(boolean needStamp, int[] header) throws InterruptedException {
        return video.take(header);
    }

    @Implementation
    protected static void createUsbStream() {
        usb = new StreamBuffer(true);
    }

    @Implementation
    protected static void releaseUsbStream() {
        usb = new StreamBuffer(true);
    }

    @Implementation
    protected static void addUsbStream(byte[] data, int length) {
        usb.add(data, length);
    }

    /**
     * The payload of the next USB message (FF 56 53 idx(2) len(2) proto src xor 00 payload,
     * little-endian), or null after 100 ms; header gets its source, length and protocol.
     */
    @Implementation
    protected static byte[] getUsbOneFrame(int[] header) throws InterruptedException {
        return usb.take(header);
    }

    /** Bytes of a stream as they come, cut into its frames. */
    static class StreamBuffer {
        private final boolean usbFraming;
        private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        StreamBuffer(boolean usbFraming) {
            this.usbFraming = usbFraming;
        }

        synchronized void add(byte[] data, int length) {
            bytes.write(data, 0, length);
            notifyAll();
        }

        synchronized byte[] take(int[] header) throws InterruptedException {
            long end = System.currentTimeMillis() + 100;
            while (true) {
                byte[] buf = bytes.toByteArray();
                int start = 0;
                while (start + 2 < buf.length && !magic(buf, start)) {
                    start++;
                }
                int head = usbFraming ? 11 : HEADER;
                if (buf.length - start >= head) {
                    ByteBuffer h = ByteBuffer.wrap(buf, start, head).order(ByteOrder.LITTLE_ENDIAN);
                    int len;
                    if (usbFraming) {
                        h.position(start + 5);
                        len = h.getShort() & 0xffff;
                        header[2] = h.get() & 0xff;
                        header[0] = h.get() & 0xff;
                        header[1] = len;
                    } else {
                        h.position(start + 2);
                        int type = h.get() & 0xff;
                        header[0] = h.getShort() & 0xffff;
                        len = h.getInt();
                        header[1] = len;
                        header[2] = type;
                    }
                    if (buf.length - start - head >= len) {
                        byte[] frame = Arrays.copyOfRange(buf, start + head, start + head + len);
                        bytes = new ByteArrayOutputStream();
                        bytes.write(buf, start + head + len, buf.length - start - head - len);
                        for (int i = 0; !usbFraming && i < 4 && len >= 4; i++) {
                            header[3 + i] = frame[len - 4 + i];
                        }
                        return frame;
                    }
                }
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) {
                    return null;
                }
                wait(wait);
            }
        }

        private boolean magic(byte[] b, int i) {
            return usbFraming ? b[i] == (byte) 0xFF && b[i + 1] == 0x56 && b[i + 2] == 0x53
                    : b[i] == (byte) 0xFA && b[i + 1] == (byte) 0xCE;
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
