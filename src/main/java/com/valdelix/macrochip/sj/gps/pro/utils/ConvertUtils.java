/*
 * Builds command packets and sends them over TCP through MyApplication, and offers static helpers
 * for two-byte little-endian values and nibbles. Every packet uses one frame: three fixed header
 * bytes, a length byte counting the payload, a command byte, the payload, and a trailing XOR of
 * everything from the length byte on. The instance is a singleton with no fields, so each call
 * builds a new array.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.model.LngLat;

import java.util.List;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static ConvertUtils getInstance() {
        return ConvertUtils.SingletonHolder.instance;
    }

    /**
     * b[0] is the low byte and b[1] the high byte, read as signed 16-bit: {0x10, 0xFF} gives
     * 0xFF10 = -240.
     */
    public static short byte2Short2(byte[] b) {
        return (short) ((b[1] & 0xff) << 8 | (b[0] & 0xff));
    }

    /**
     * Inverse of byte2Short2: -240 gives {0x10, 0xFF}, because the arithmetic shift keeps the sign
     * for the high byte.
     */
    public static byte[] shortToByte(short s) {
        int temp = s;
        byte[] b = new byte[2];
        // 低字节在前
        for (int i = 0; i < 2; i++) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();
            temp >>= 8;
        }
        return b;
    }

    /**
     * Signed tenths with the sign dropped: {0x10, 0xFF} gives |-240 / 10| = 24.0.
     */
    public static float byte2ToFloat(byte[] bytes) {
        return Math.abs(byte2Short2(bytes) / 10f);
    }

    /**
     * Unsigned counterpart of byte2Short2: {0x10, 0xFF} gives 65296.
     */
    public static int getInt(byte[] bytes) {
        return (0xff & bytes[0]) | ((0xff & bytes[1]) << 8);
    }

    /**
     * Sends command 0x64 with this type on a new thread. The type is captured when this is
     * called.
     */
    public void commandData(final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCommand(type);
            }
        }).start();
    }

    private void sendCommand(int type) {
        int sendCount = 0;
        // The pre-increment runs the body four times (sendCount 1..4), writing the same packet
        // back to back with no delay.
        while (++sendCount <= 4) {
            byte[] commandData = new byte[7];
            commandData[0] = 0x42;
            commandData[1] = 0x54;
            commandData[2] = 0x3C;
            commandData[3] = 1;
            commandData[4] = 0x64;
            // Only the low 8 bits of type are sent.
            commandData[5] = (byte) type;
            byte value = 0;
            for (int i = 3; i < commandData.length; i++) {
                value ^= commandData[i] & 0xff;
            }
            commandData[6] = value;
            MyApplication.getInstance().writeTCPCmd(commandData);
        }
    }

    public void setParam(int distance, int high, int backHeight) {
        // Each value is cut to its low 16 bits, low byte first.
        byte[] byteDistance = getByte(distance);
        byte[] byteHigh = getByte(high);
        byte[] byteBackHeight = getByte(backHeight);
        byte[] commandData = new byte[12];
        commandData[0] = 0x42;
        commandData[1] = 0x54;
        commandData[2] = 0x3C;
        // A payload of 6 bytes: three two-byte values.
        commandData[3] = 6;
        commandData[4] = 0x71;
        commandData[5] = byteDistance[0];
        commandData[6] = byteDistance[1];
        commandData[7] = byteHigh[0];
        commandData[8] = byteHigh[1];
        commandData[9] = byteBackHeight[0];
        commandData[10] = byteBackHeight[1];
        byte value = 0;
        for (int i = 3; i < commandData.length; i++) {
            value ^= commandData[i] & 0xff;
        }
        commandData[11] = value;
        MyApplication.getInstance().writeTCPCmd(commandData);
    }

    //航线规划
    public void flyPointData(int model, List<LngLat> data) {
        // Each point takes 9 payload bytes (4 latitude, 4 longitude, 1 model), plus one count
        // byte. For 3 points, dataLen is 28, the packet is 34 bytes, and the checksum sits at
        // index 33.
        int dataLen = data.size() * 9 + 1;
        byte[] commandData = new byte[6 + dataLen];
        commandData[0] = 0x42;
        commandData[1] = 0x54;
        commandData[2] = 0x3C;
        // The length byte holds dataLen exactly only up to 28 points (28*9+1 = 253).
        commandData[3] = (byte) (dataLen);
        commandData[4] = 0x6A;
        commandData[5] = (byte) data.size();
        for (int i = 0; i < data.size(); i++) {
            // Degrees times 10^7, truncated toward zero and stored low byte first: 22.5 becomes
            // 225000000.
            int x = (int) (data.get(i).getLatitude() * 10000000);
            int y = (int) (data.get(i).getLongitude() * 10000000);
            commandData[0 + i * 9 + 6] = (byte) (x & 0x000000ff);
            commandData[1 + i * 9 + 6] = (byte) ((x & 0x0000ff00) >> 8);
            commandData[2 + i * 9 + 6] = (byte) ((x & 0x00ff0000) >> 16);
            // For a negative x the shift sign-extends, but the cast keeps only the low 8 bits, so
            // this is still the top byte.
            commandData[3 + i * 9 + 6] = (byte) ((x & 0xff000000) >> 24);
            commandData[4 + i * 9 + 6] = (byte) (y & 0x000000ff);
            commandData[5 + i * 9 + 6] = (byte) ((y & 0x0000ff00) >> 8);
            commandData[6 + i * 9 + 6] = (byte) ((y & 0x00ff0000) >> 16);
            commandData[7 + i * 9 + 6] = (byte) ((y & 0xff000000) >> 24);
            // Every point carries the same model byte.
            commandData[8 + i * 9 + 6] = (byte) model;
            LogUtils.d(data.get(i).getLatitude(), data.get(i).getLongitude());
        }
        byte value = 0;
        // The loop also covers the checksum slot, which is still 0, so it adds nothing.
        for (int i = 3; i < commandData.length; i++) {
            value ^= commandData[i] & 0xff;
        }
        commandData[5 + dataLen] = value;
        MyApplication.getInstance().writeTCPCmd(commandData);
    }

    public void cycleData(int time, int isEdit, float latitude, float longitude) {
        int x = (int) (latitude * 10000000);
        int y = (int) (longitude * 10000000);
        byte[] valueTime = getByte(time);
        // Payload of 12 bytes: a fixed 1, time as two bytes low first, isEdit as one byte, then
        // latitude and longitude scaled by 10^7 as four bytes each.
        byte[] commandData = new byte[18];
        commandData[0] = 0x42;
        commandData[1] = 0x54;
        commandData[2] = 0x3C;
        commandData[3] = 12;
        commandData[4] = 0x69;
        commandData[5] = 1;
        commandData[6] = valueTime[0];
        commandData[7] = valueTime[1];
        commandData[8] = (byte) isEdit;
        commandData[9] = (byte) (x & 0x000000ff);
        commandData[10] = (byte) ((x & 0x0000ff00) >> 8);
        commandData[11] = (byte) ((x & 0x00ff0000) >> 16);
        commandData[12] = (byte) ((x & 0xff000000) >> 24);
        commandData[13] = (byte) (y & 0x000000ff);
        commandData[14] = (byte) ((y & 0x0000ff00) >> 8);
        commandData[15] = (byte) ((y & 0x00ff0000) >> 16);
        commandData[16] = (byte) ((y & 0xff000000) >> 24);
        byte value = 0;
        for (int i = 3; i < commandData.length; i++) {
            value ^= commandData[i] & 0xff;
        }
        commandData[17] = value;
        LogUtils.d(latitude, longitude);
        MyApplication.getInstance().writeTCPCmd(commandData);
    }

    /**
     * Request with command 0x70 and one payload byte of 1; the checksum is 1 ^ 0x70 ^ 1 = 0x70.
     */
    public void getSetParamData() {
        byte[] commandData = new byte[7];
        commandData[0] = 0x42;
        commandData[1] = 0x54;
        commandData[2] = 0x3C;
        commandData[3] = 1;
        commandData[4] = 0x70;
        commandData[5] = 1;
        byte value = 0;
        for (int i = 3; i < commandData.length; i++) {
            value ^= commandData[i] & 0xff;
        }
        commandData[6] = value;
        MyApplication.getInstance().writeTCPCmd(commandData);
    }

    /**
     * Low 16 bits, low byte first: 1500 (0x05DC) gives {0xDC, 0x05}, and a negative value keeps
     * its two's-complement low bits.
     */
    public static byte[] getByte(int value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) (value >> 8 & 0xFF);
        return bytes;
    }

    /**
     * For 0xAB this gives 0xA and getLow4 gives 0xB. Masking before the shift removes the sign
     * bits a negative byte brings when widened to int.
     */
    public static int getHeight4(byte b) {
        return (b & 0xf0) >> 4;
    }

    public static int getLow4(byte b) {
        return b & 0x0f;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, creating the single instance
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static ConvertUtils instance = new ConvertUtils();
    }
}
