/*
 * Sends one ten-byte command packet carrying a single command code over the application's UDP
 * link, once per call.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

/**
 * 相机控制
 */

public class CameraThread {
    public static void sendCmd(int cmd) {
        byte[] bytes = new byte[10];
        bytes[0] = 90;
        bytes[1] = 86;
        bytes[2] = 6;
        bytes[3] = 14;
        bytes[4] = (byte) cmd;
        bytes[5] =  0;
        bytes[6] = 0;
        bytes[7] = 0;
        bytes[8] = 0;
        // The log runs before the checksum is set, so the last byte shows as zero.
        LogUtils.i("CameraThread", ObjectUtils.bytesToHexString(bytes));

        // The checksum is the XOR of bytes 2 to 8; for cmd 1 it is 6 ^ 14 ^ 1 = 9.
        byte v = 0;
        for (int i = 2; i < bytes.length - 1; i++) {
            v ^= bytes[i];
        }
        bytes[9] = v;

        MyApplication.getInstance().writeUDPCmd(bytes);
    }
}
