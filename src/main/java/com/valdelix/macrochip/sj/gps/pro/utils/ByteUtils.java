package com.valdelix.macrochip.sj.gps.pro.utils;

import java.util.Locale;

/**
 * Byte helpers of the BiTe and HY screens; the two-byte forms are ConvertUtils' (low byte first).
 */
public class ByteUtils {
    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static byte[] getByte(int value) {
        return ConvertUtils.getByte(value);
    }

    /** Big-endian, as TransformationUtils reads it. */
    public static short byte2Short(byte[] b) {
        return TransformationUtils.byte2Short(b);
    }

    public static byte[] shortToByte(short value) {
        return ConvertUtils.shortToByte(value);
    }

    /** One decimal: 12.345f gives "12.3". */
    public static String getFloatToString(float value) {
        return String.format(Locale.ENGLISH, "%.1f", value);
    }
}
