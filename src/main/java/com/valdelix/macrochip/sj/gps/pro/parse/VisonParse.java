/*
 * Decodes frames by the command byte at index 3 and forwards data to an AnalysisListener under the
 * 40xx codes declared here. Command 00 is split into fixed fields read straight from the frame.
 * Commands 01 to 05 pass the payload (the bytes after the command, minus the last byte) unchanged,
 * and command 06 only sets MyApplication.drone from the first payload byte. Every listener call is
 * guarded, so a null listener just means nothing is forwarded; check validates the trailing XOR
 * byte.
 */
package com.valdelix.macrochip.sj.gps.pro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class VisonParse {
    /**
     * 4000:平旋
     */
    public static final int TYPE_PLANE_V = 4000;
    /**
     * 4001:控制旋
     */
    public static final int TYPE_CONTROL_V = 4001;
    /**
     * 4002:位置(经纬度)
     */
    public static final int TYPE_LOCATION = 4002;
    /**
     * 4003:卫星个数
     */
    public static final int TYPE_GPS_NUMBER = 4003;
    /**
     * 4004:头朝向角度
     */
    public static final int TYPE_HEAD_ANGLE = 4004;
    /**
     * 4005:航拍距离
     */
    public static final int TYPE_LEVEL_DISTANCE = 4005;
    /**
     * 4006:航拍高度
     */
    public static final int TYPE_VERTICAL_DISTANCE = 4006;
    /**
     * 4007:垂直速度
     */
    public static final int TYPE_VERTICAL_SPEED = 4007;

    /**
     * 4008:水平速度
     */
    public static final int TYPE_LEVEL_SPEED = 4008;

    /**
     * 4010:录像,拍照
     */
    public static final int TYPE_PHOTO_VIDEO = 4010;
    /**
     * 4011:配置信息
     */
    public static final int TYPE_SETTING_DATA = 4011;
    /**
     * 4012:无人机状态
     */
    public static final int TYPE_DRONE_STATUS = 4012;
    /**
     * 4013:功能状态
     */
    public static final int TYPE_SETTING_STATUS = 4013;
    /**
     * 4014:电机真实油门值
     */
    public static final int TYPE_MOTOR_INFO = 4014;

    public static void parse(AnalysisListener analysisListener, byte[] buffer) {
        // Frames shorter than five bytes are ignored, so buffer[4], read by command 06, always
        // exists.
        if (buffer == null || buffer.length < 5) {
            return;
        }
        // The payload is indices 4 to length-2; e.g. a 6-byte frame gives one byte, buffer[4].
        byte[] barr = new byte[buffer.length - 4 - 1];
        System.arraycopy(buffer, 4, barr, 0, barr.length);

        // The key is buffer[3] as hex; the labels here use only the digits 00 to 06.
        final String take = ObjectUtils.bytesToHexString(new byte[]{buffer[3]}).toUpperCase();
        switch (take) {
            /**
             * 50 50 50 00 A0 21 00 5A 17 C2 CA 2D 08 19 CC 7F BA 00 11 00 77 00 1C 55 03 9F 55 03 9F 00 00 77 7C
             *把 50 50 50 02 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 51 改成50 的发送 ，不更新飞机配置
             *
             * 50 50 50 03 00 AF
             *
             * 050 50 50 04 00 52
             *
             * 50 50 50 05 00 00 51 关闭航程
             *
             * LH150
             * 50 50 50 00 50 20 00 59 64 C7 36 E5 BF 20 D6 D7 04 00 00 00 6E 00 88 26 02 00 8B 25 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 72
             * LH189RX2
             * 50 50 50 00 40 20 00 59 99 0C D1 10 2B DC E5 55 C0 00 0F 00 00 00 3F 64 02 CC 02 40 66 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 

             */
            case "00":
                // Needs indices 4 to 26, 27 bytes. Offsets are absolute frame positions, with
                // buffer[4] being the first payload byte.
                if (analysisListener != null && buffer.length > 26) {
                    LogUtils.i("flyInfoPlaneV");
                    analysisListener.data(TYPE_PLANE_V, new byte[]{buffer[4], buffer[5]});
                    analysisListener.data(TYPE_CONTROL_V, new byte[]{buffer[6], buffer[7]});
                    analysisListener.data(TYPE_LOCATION, new byte[]{buffer[8], buffer[9], buffer[10], buffer[11], buffer[12], buffer[13], buffer[14], buffer[15]});
                    analysisListener.data(TYPE_GPS_NUMBER, new byte[]{buffer[16]});
                    analysisListener.data(TYPE_HEAD_ANGLE, new byte[]{buffer[17], buffer[18]});
                    // The eight bytes sent under LEVEL_DISTANCE, 19 to 26, are the same positions
                    // then sent as three 2-byte fields: height 21-22, level speed 23-24 and
                    // vertical speed 25-26.
                    analysisListener.data(TYPE_LEVEL_DISTANCE, new byte[]{buffer[19], buffer[20], buffer[21], buffer[22], buffer[23], buffer[24], buffer[25], buffer[26]});
                    analysisListener.data(TYPE_VERTICAL_DISTANCE, new byte[]{buffer[21], buffer[22]});
                    analysisListener.data(TYPE_LEVEL_SPEED, new byte[]{buffer[23], buffer[24]});
                    analysisListener.data(TYPE_VERTICAL_SPEED, new byte[]{buffer[25], buffer[26]});
                }

                break;
            case "01":
                // Logs the command byte, not the payload.
                LogUtils.i("获取到数据", ObjectUtils.bytesToHexString(new byte[]{buffer[3]}).toUpperCase());
                if (analysisListener != null) {
                    analysisListener.data(TYPE_PHOTO_VIDEO, barr);
                }

                break;
            case "02":
                if (analysisListener != null) {
                    analysisListener.data(TYPE_DRONE_STATUS, barr);
                }
                break;
            case "03":
                if (analysisListener != null) {
                    analysisListener.data(TYPE_SETTING_DATA, barr);
                }
                break;
            case "04":
                if (analysisListener != null) {
                    analysisListener.data(TYPE_MOTOR_INFO, barr);
                }
                break;
            case "05":
                if (analysisListener != null) {
                    analysisListener.data(TYPE_SETTING_STATUS, barr);
                }
                break;
            case "06":
                // Compares the first payload byte with 0x38 and 0x40 to set drone to 3 or 2; other
                // values leave drone unchanged, and nothing is forwarded.
                if (buffer[4] == 0x38) {
                    MyApplication.drone = 3;
                }
                if (buffer[4] == 0x40) {
                    MyApplication.drone = 2;
                }
                break;
        }
    }

    /**
     * Same XOR rule as AnalysisUtils.check: the bytes from index 2 to the next-to-last are checked
     * against the last byte. For example, {50,50,50,05,00,X} is valid when X = 50 xor 05 xor 00 =
     * 55.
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
