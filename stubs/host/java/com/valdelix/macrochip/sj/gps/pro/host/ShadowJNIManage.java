// Stand-in for the native library detector-lib behind com.valdelix.macrochip.sdk.JNIManage (a
// Robolectric shadow): a tracker that follows the box it was given by matching its picture in
// each new frame, and a hand detector that reads the corner of the frame where the drone
// stand-in shows a hand.
package com.valdelix.macrochip.sj.gps.pro.host;

import com.valdelix.macrochip.sdk.JNIManage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/** Boxes are x, y, width, height in the tracker's 1280x720 space. */
@Implements(JNIManage.class)
public class ShadowJNIManage {
    private static final int SPACE_W = 1280, SPACE_H = 720, SEARCH = 24, LOST = 40;
    private static int[] given;
    private static int[] box;
    private static byte[] template;

    /** -1 no hand, 0 a fist (video), 1 an open palm (photo): the mean of the frame's top-left 32x32. */
    @Implementation
    protected static int detectorHand(int width, int height, byte[] bytes, boolean flip) {
        long sum = 0;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                sum += bytes[y * width + x] & 0xff;
            }
        }
        long mean = sum / 1024;
        return mean > 240 ? 1 : mean < 20 ? 0 : -1;
    }

    /**
     * A new box (follow with a box not seen before) takes the picture under it as the target;
     * later frames move the box to where that picture matches best, within SEARCH pixels. True
     * means the target is lost.
     */
    @Implementation
    protected static synchronized boolean setYUVData(byte[] frame, int w, int h, int[] outData, boolean isInit, int[] out) {
        if (isInit && !Arrays.equals(out, given)) {
            given = out.clone();
            box = new int[]{out[0] * w / SPACE_W, out[1] * h / SPACE_H, Math.max(2, out[2] * w / SPACE_W), Math.max(2, out[3] * h / SPACE_H)};
            box[0] = Math.min(box[0], w - box[2]);
            box[1] = Math.min(box[1], h - box[3]);
            template = patch(frame, w, box[0], box[1], box[2], box[3]);
            System.arraycopy(out, 0, outData, 0, 4);
            return false;
        }
        if (template == null) {
            // no box given yet, or the target already lost: nothing to lose
            return false;
        }
        // the best match; of equal ones, the nearest
        long best = Long.MAX_VALUE;
        long bestCost = Long.MAX_VALUE;
        int bx = box[0], by = box[1];
        for (int dy = -SEARCH; dy <= SEARCH; dy += 2) {
            for (int dx = -SEARCH; dx <= SEARCH; dx += 2) {
                int x = box[0] + dx, y = box[1] + dy;
                if (x < 0 || y < 0 || x + box[2] > w || y + box[3] > h) continue;
                long diff = difference(frame, w, x, y);
                long cost = diff * 8 + Math.abs(dx) + Math.abs(dy);
                if (cost < bestCost) {
                    bestCost = cost;
                    best = diff;
                    bx = x;
                    by = y;
                }
            }
        }
        if (best / template.length > LOST) {
            template = null;
            given = null;
            return true;
        }
        box[0] = bx;
        box[1] = by;
        template = patch(frame, w, bx, by, box[2], box[3]);
        outData[0] = bx * SPACE_W / w;
        outData[1] = by * SPACE_H / h;
        outData[2] = box[2] * SPACE_W / w;
        outData[3] = box[3] * SPACE_H / h;
        return false;
    }

    private static byte[] patch(byte[] frame, int w, int x, int y, int pw, int ph) {
        byte[] p = new byte[pw * ph];
        for (int r = 0; r < ph; r++) {
            System.arraycopy(frame, (y + r) * w + x, p, r * pw, pw);
        }
        return p;
    }

    private static long difference(byte[] frame, int w, int x, int y) {
        long sum = 0;
        for (int r = 0; r < box[3]; r++) {
            for (int c = 0; c < box[2]; c++) {
                sum += Math.abs((frame[(y + r) * w + x + c] & 0xff) - (template[r * box[2] + c] & 0xff));
            }
        }
        return sum;
    }
}
