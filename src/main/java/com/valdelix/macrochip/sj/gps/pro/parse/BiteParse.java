/*
 * Decodes frames by the command byte at index 4 and forwards fixed byte positions from index 5 on
 * to an AnalysisListener under the 80xx codes declared here. Each call hands the listener a new
 * small array holding just the bytes for that code, sometimes reordered. Commands whose fields run
 * past index 5 are forwarded only when the frame is long enough; commands with no matching case
 * are ignored.
 */
package com.valdelix.macrochip.sj.gps.pro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class BiteParse {

    /**
     * 更新遥控主旋、副旋的档位
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 8014;

    /**
     * 更新追随
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW = 8001;

    /**
     * 更新后台定位数据
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 8002;


    /**
     * 更新角度信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 8003;


    /**
     * 飞行距离
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 8004;

    /**
     * 无人机状态
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO = 8005;
    /**
     * 获取天线配置参数，通道1路，通道2副，有五个元素
     * 最近一次断电的时间：4
     * 频段：1
     * 对频状态：1
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE = 8006;
    /**
     * 参数配置
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PARAM = 8007;
    /**
     * 最后完成的航点编号
     */
    public static final int NOTIFY_TO_POINT = 8008;
    /**
     * 当前处于第几圈
     */
    public static final int NOTIFY_TO_CYCLE = 8009;
    /**
     * 关闭无头
     */
    public static final int NOTIFY_TO_HEADLESS = 8010;
    /**
     * 打印页面参数
     */
    public static final int NOTIFY_TO_PARAM = 8011;
    /**
     * 打印页面状态
     */
    public static final int NOTIFY_TO_PARAM_STATUS = 8012;

    /**
     * 更新罗盘校准状态
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_CALIBRATION = 8013;

    /**
     * 更新电量
     */
    public static final int NOTIFY_TYPE_POWER_LEVEL = 8017;


    /**
     * 返航点信息
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION = 8015;


    /**
     * 通知抓拍照片
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 8016;


    /**
     * Returns when there is no listener, no buffer or fewer than six bytes, which guarantees that
     * index 5 exists for the one-byte cases below.
     */
    public static void parse(AnalysisListener analysisListener, byte[] buffer) {
        if (analysisListener == null || buffer == null || buffer.length < 6) {
            return;
        }

        byte[] barr = new byte[buffer.length - 4 - 1];
        System.arraycopy(buffer, 4, barr, 0, barr.length);

        // The key is buffer[4] as hex, uppercased so it matches labels such as "6A" and "6F".
        String take = ObjectUtils.bytesToHexString(new byte[]{buffer[4]}).toUpperCase();

        switch (take) {
            case "70":
                // Needs indices 5 to 10, six bytes.
                if (buffer.length > 10) {
                    analysisListener.data(
                            NOTIFY_TO_PARAM,
                            new byte[]{buffer[5], buffer[6], buffer[7], buffer[8], buffer[9], buffer[10]});
                }
                break;
            // Cases 6A, 6F, 68, 69, 6C and 6E each forward only buffer[5].
            case "6A":
                analysisListener.data(NOTIFY_TO_POINT, new byte[]{buffer[5]});
                break;
            /**
             * 关闭无头功能 断开操作遥控连接
             */
            case "6F":
                analysisListener.data(NOTIFY_TO_HEADLESS, new byte[]{buffer[5]});
                break;
            case "71":
                // Logs the key byte only; the data forwarded is buffer[5].
                LogUtils.d("Bite", ObjectUtils.bytesToHexString(new byte[]{buffer[4]}).toUpperCase());
                analysisListener.data(NOTIFY_TO_PARAM_STATUS, new byte[]{buffer[5]});
                break;
            case "66":
                // Sends bytes 5 and 6 under the angle code and byte 11 under the status code;
                // bytes 7 to 10 are not forwarded.
                if (buffer.length > 11) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE, new byte[]{buffer[5], buffer[6]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO, new byte[]{buffer[11]});
                }
                break;
            case "67":
                // A frame of at least 24 bytes is split, in order, into 8 bytes of distance, 2
                // under the GPS code, 8 of return-point data and 1 under PLANE_V.
                if (buffer.length > 23) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE, new byte[]{buffer[5], buffer[6], buffer[7], buffer[8], buffer[9], buffer[10], buffer[11], buffer[12]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, new byte[]{buffer[13], buffer[14]});
                    // 返航点信息
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION, new byte[]{buffer[15], buffer[16], buffer[17], buffer[18], buffer[19], buffer[20], buffer[21], buffer[22]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V, new byte[]{buffer[23]});
                }

                break;
            case "68":
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW, new byte[]{buffer[5]});
                break;
            case "69":
                analysisListener.data(NOTIFY_TO_CYCLE, new byte[]{buffer[5]});
                break;
            case "6C":
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO, new byte[]{buffer[5]});
                break;
            case "6D":
                // Needs indices 5 to 7.
                if (buffer.length > 7) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PARAM, new byte[]{buffer[5], buffer[6], buffer[7]});
                }
                break;
            case "6E":
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE, new byte[]{buffer[5]});
                break;
            case "28":
                // Calibration bytes are reordered to 7, 9, 14, then 6, so the listener sees that
                // order rather than frame order; byte 8 goes separately as the power level.
                if (buffer.length > 14) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_CALIBRATION, new byte[]{buffer[7], buffer[9], buffer[14], buffer[6]});
                    analysisListener.data(NOTIFY_TYPE_POWER_LEVEL, new byte[]{buffer[8]});
                }

                break;

        }
    }
}
