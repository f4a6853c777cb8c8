package com.valdelix.baselibrary.utils;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Byte, hex and string conversions used by the connection layer and the parsers.
 */
public class ObjectUtils {

    /** Lower-case hex, no separators: {0xFF, 0x0A} gives "ff0a". */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    /** "ff0a" (either case) gives {0xFF, 0x0A}. */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /** Hex text of UTF-8 bytes back to the text: "6869" gives "hi". */
    public static String hexToString(String hex) {
        return new String(hexStringToByte(hex), StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** DhcpInfo and WifiInfo keep the first octet in the low byte. */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** Low byte first, so an address from WifiInfo comes out in dotted order. */
    public static byte[] intToByte(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Low byte first: 0x0102 gives {0x02, 0x01}. */
    public static byte[] intTo2Bytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static int toInt(byte b) {
        return b & 0xff;
    }

    /** Big-endian 4 bytes. */
    public static int bytesToInt2(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    /** Big-endian 4 bytes. */
    public static int byteArrayToInt(byte[] b) {
        return bytesToInt2(b);
    }

    public static long bytesToLongBigEndian(byte[] b) {
        long value = 0;
        for (byte x : b) {
            value = (value << 8) | (x & 0xff);
        }
        return value;
    }

    /** Big-endian: {0x01, 0x02} gives 258. */
    public static short byte2ToShort(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    /** Little-endian: {0x02, 0x01} gives 258. */
    public static short byte2ToShort2(byte[] b) {
        return (short) (((b[1] & 0xff) << 8) | (b[0] & 0xff));
    }

    public static boolean isInt(String text) {
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return false;
    }
}
