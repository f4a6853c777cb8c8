/*
 * Provides a click-interval check and conversions between two-byte arrays and 16-bit values in
 * both byte orders.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public class TransformationUtils {

    public static long lastClickTime;
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * @return true if at least MIN_CLICK_DELAY_TIME ms passed since the previous call
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // The time is updated on every call, even a rejected one, so taps 900 ms apart keep
        // returning false.
        lastClickTime = curClickTime;
        return flag;
    }

    public static short byte2Short(byte[] b) {
        // Big-endian: b[0] is the high byte, and the array needs at least two elements.
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    public static short byte2Short2(byte[] b) {
        return (short) (((b[1] & 0xff) << 8) | (b[0] & 0xff));
    }

    public static float byte2ToFloat(byte[] b) {
        // Reads the bytes little-endian, divides by 10 and drops the sign: 0x2C, 0x01 gives 300
        // and then 30.0, and 0xD4, 0xFE gives -300 and also 30.0.
        return Math.abs((float)byte2Short2(b) / 10);
    }

    /**
     * Little-endian bytes of a short.
     */
    public static byte[] shortToByte(short s) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            // Writes the low byte first, so 300 gives 0x2C then 0x01, matching byte2Short2. The
            // sign-extending shift does not matter, because only the low 8 bits are kept.
            buf[i] = Integer.valueOf(s & 0xff).byteValue();
            s = (short) (s >> 8);
        }
        return buf;
    }


}
