/*
 * Holds app-wide settings as public static fields that any class can read and overwrite at
 * runtime: build identifiers, EXIF make and model strings, the idle-exit delay, log-screen
 * behaviour, stream and transport toggles, recording command switches, the image save mode and the
 * FTP host. Every field except the two EXIF strings starts with a default value.
 */
package com.valdelix.baselibrary.model;

import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.log.LogSaveType;

public class ConfigureInfo {
    public static long BUILD_DATE = 2409141743L;
    public static String VERSION_NAME = "1.9.8.1";
    //EXIF信息
    public static String EXIF_MAKE;
    /**
     * Like EXIF_MAKE, this stays null until some caller assigns it, so readers must handle null.
     */
    public static String EXIF_MODEL;

    //整个APP界面无操作，在该时间段过后执行退出操作，单位是毫秒，30s为30000
    public static int exitAppDelayed = 30 * 1000;
    //日志保存的类型
    public static LogSaveType LOG_SAVE_TYPE = LogSaveType.DAY;
    //日志界面是否显示删除所有日志按钮
    public static boolean LOG_SHOW_DELETE_ALL = true;
    //日志界面是否显示密码确认button按钮
    public static boolean LOG_SHOW_PASSWORD = false;
    //是否捕获UncaughtException异常到日志界面
    public static boolean CAUGHT_EXCEPTION = true;

    //实时流是否原始视频过滤
    public static boolean ORIGINAL_FILTER = true;

    //双路摄像头设备，小图像是否缩放
    public static boolean SUB_CAMERA_SCALE = true;

    //是否开启网络下的优化传输控制
    public static boolean NETWORK_TRANSPORT_CONTROL = true;
    //是否支持USB连接
    public static boolean USB_TRANSPORT = false;
    //是否支持wifi扫描
    public static boolean WIFI_SCAN = false;
    //录像时，是否触发开始录像指令
    public static boolean RECORD_CMD_START = true;
    //录像时，是否触发暂停录像指令
    public static boolean RECORD_CMD_STOP = true;

    /**
     * Default image save mode, a constant of the image helper's SaveType enum; it is not final, so
     * callers may change it at runtime.
     */
    public static RemoteImageHelper.SaveType IMAGE_SAVE_TYPE = RemoteImageHelper.SaveType.LOCAL_REMOTE_ORIGINAL;

    /**
     * Address of the device's FTP server (its card), 172.16.10.1 on the device's own network.
     */
    public static String FTP_HOST = "172.16.10.1";

    //是否在短按截图后获取视频中的照片
    public static boolean GET_VIDEO_STREAM = true;
}
