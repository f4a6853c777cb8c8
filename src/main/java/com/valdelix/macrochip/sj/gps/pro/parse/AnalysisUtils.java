/*
 * Splits incoming frames by the command byte at index 3 and forwards each payload, or parts of it,
 * to an AnalysisListener under one of the integer codes declared here. The payload is every byte
 * after the command, up to but not including the last byte. check verifies that last byte as an
 * XOR of the bytes from index 2 on. One command also sets MyApplication.drone from a marker in the
 * payload before forwarding it. Commands with no matching case are ignored.
 */
package com.valdelix.macrochip.sj.gps.pro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class AnalysisUtils {

    /**
     * 更新主旋、副旋的档位
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 5044;
    /**
     * Fed with the second payload byte of command 00, right after PLANE_V gets the first.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 5045;

    /**
     * 更新追随
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW = 194;

    public static final int NOTIFY_TYPE_UPDATE_FLY_ALERT = 4027;
    public static final int NOTIFY_TYPE_CLOSE_FLY_ALERT = 4028;
    public static final int NOTIFY_TYPE_UPDATE_POINT = 4029;
    public static final int NOTIFY_TYPE_UPDATE_SETTING = 4030;
    public static final int NOTIFY_TYPE_DRONE_STATUS = 4031;

    /**
     * Carries the third payload byte of command 00.
     */
    public static final int NOTIFY_TYPE_FUNCTION_STATUS = 4032;


    /**
     * 更新后台定位数据
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 4033;

    /**
     * 更新其他辅助信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 4034;

    /**
     * 更新角度信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 4035;

    /**
     * 更新刻度线
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 4036;


    /**
     * 飞行距离
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 4037;

    /**
     * 云台调整提示
     */
    public static final int NOTIFY_TYPE_CAMERA_ADJUST = 4038;

    /**
     * 获取相机信息
     */
    public static final int NOTIFY_TYPE_GET_DRONE_INFO = 190429;

    /**
     * Nothing is forwarded for null or frames shorter than five bytes; a five-byte frame still
     * dispatches, with an empty payload.
     */
    public static void sjrc(AnalysisListener analysisListener, byte data[]) {
        if (data == null || data.length < 5) {
            return;
        }
        // The payload leaves out the four header bytes and the final byte: a 10-byte frame gives
        // indices 4 to 8, five bytes.
        byte[] barr = new byte[data.length - 4 - 1];
        System.arraycopy(data, 4, barr, 0, barr.length);

        // The key is the command byte as hex, lowercased so that letter digits match labels like
        // "0b" and "0e".
        String take = ObjectUtils.bytesToHexString(new byte[]{data[3]}).toLowerCase();
        switch (take) {
            /**
             * 0x50,0x50,0x50,0x00:手机连接遥控器
             */
            case "00":
                // Each piece is sent as its own small array; a shorter payload skips the whole
                // case silently.
                if (barr.length >= 3) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V, new byte[]{barr[0]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V, new byte[]{barr[1]});
                    analysisListener.data(NOTIFY_TYPE_FUNCTION_STATUS, new byte[]{barr[2]});
                }
                break;
            /**
             * 123131f5010115fde7cc7f3614001100adc60e29cc25ff95990cd1103f1012001c7d23
             *
             * 0x50,0x50,0x50,0x01，主旋正北，副旋飞机
             */
            case "01":
                // Needs 13 payload bytes, split 8, 1, 2 and 2 across four codes.
                if (barr.length >= 13) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, new byte[]{barr[0], barr[1], barr[2], barr[3], barr[4], barr[5], barr[6], barr[7]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS, new byte[]{barr[8]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE, new byte[]{barr[9], barr[10]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE, new byte[]{barr[11], barr[12]});
                }
                break;
            /**
             * 0x50,0x50,0x50,0x02:飞行距离
             */
            case "02":
                // The whole payload is forwarded as is, with no length check, so the listener may
                // get any size, including empty.
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x03:查询的定点数据
             */
            case "03":
                // The literal codes 2008 and 2009 are used here instead of constants from this
                // class.
                analysisListener.data(2008, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x04:查询的航点数据
             */
            case "04":
                analysisListener.data(2009, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x05:航点飞行的各种提示语
             */
            case "05":
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_ALERT, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x06:关闭航程
             */
            case "06":
                // Sends null data, so the listener must not read the array for this code.
                analysisListener.data(NOTIFY_TYPE_CLOSE_FLY_ALERT, null);
                break;
            /**
             * 0x50,0x50,0x50,0x07:返回当前正在抓拍数，录像时间
             */
            case "07":
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x08：最后完成的航点编号
             */
            case "08":
                analysisListener.data(NOTIFY_TYPE_UPDATE_POINT, barr);
                break;
            /**
             * MEMORY存储
             *
             * LH189RX2
             * 50 50 50 09 4c 48 31 38 39 52 58 32 47 4c 50 30 30 31 4d 45 4d 4f 52 59 02 31 01 6a 0e 12 01 03 f5 01 01 06 a2 01 a2 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 04 7d 00 5b 00 
             * LH189PRO
             * 50 50 50 09 4c 48 31 38 39 50 72 6f 00 67 6f 61 68 65 61 64 + 43 39 0c 42 01 03 f5 01 01 01 a2 01 a2 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 04 e7 03 65 00 
             */
            case "09":
                // Only the first ten payload bytes are turned into a String, using the default
                // charset, and searched for two marker strings that set MyApplication.drone to 2
                // or 3. The payload is forwarded even when it is shorter than ten bytes.
                if (barr.length >= 10) {
                    byte[] cutBuffer = new byte[10];
                    System.arraycopy(barr, 0, cutBuffer, 0, cutBuffer.length);
                    String str = new String(cutBuffer);
                    if (str.contains("LH189RX2GL")) {
                        //LH189RX2
                        MyApplication.drone = 2;
                    }
                    if (str.contains("LH189Pro")) {
                        MyApplication.drone = 3;
                    }
                }
                analysisListener.data(NOTIFY_TYPE_GET_DRONE_INFO, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x0b:打印页面参数
             */
            case "0b":
                analysisListener.data(NOTIFY_TYPE_UPDATE_SETTING, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x0c:无人机状态
             */
            case "0c":
                analysisListener.data(NOTIFY_TYPE_DRONE_STATUS, barr);
                break;
            /**
             * 0x50,0x50,0x50,0x0e:云台调整提示
             */
            case "0e":
                if (barr.length >= 2) {
                    // Only the second payload byte is forwarded; the first is dropped.
                    analysisListener.data(NOTIFY_TYPE_CAMERA_ADJUST, new byte[]{barr[1]});
                }
                break;
        }

    }

    /**
     * XORs the bytes from index 2 through the next-to-last and compares the result with the last
     * byte. For example, {01,02,03,04,07} gives 03 xor 04 = 07, so true. For one- or two-byte
     * buffers nothing is XORed, so the result is true only when the last byte is 0.
     */
    public static boolean check(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return false;
        }
        byte check = 0;
        for (int i = 2; i < buffer.length - 1; i++) {
            check ^= buffer[i];
        }
        return check == buffer[buffer.length - 1];
    }
}
