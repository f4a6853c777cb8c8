/*
 * Integer codes for notifications passed inside the app: device and Wi-Fi connection state,
 * communication status, remote photo and recording triggers, camera switching, target detection
 * and tracking, depth info, flight commands and TF card state. All codes lie between 2008 and
 * 3017, and each value is distinct, so a receiver can switch on the code alone. A new code must
 * not reuse an existing number.
 */
package com.valdelix.baselibrary.model;

public class SwitchType {
    /**
     * The connection codes are not declared in numeric order: 2014 comes before 2013, and 2029 to
     * 2031 sit just above the USB code 2028.
     */
    public static final int NOTIFY_DEVICE_CONNECTED = 2014;//设备连接成功
    public static final int NOTIFY_DEVICE_DISCONNECTED = 2013;//设备失去连接
    public static final int NOTIFY_COMMUNICATION_LOST = 2030;//通信断开
    public static final int NOTIFY_COMMUNICATION_SUCCESS = 2029;//通信成功
    public static final int NOTIFY_COMMUNICATION_RESTORE = 2031;//通信恢复

    //通知拍照
    public static final int NOTIFY_REMOTE_PHOTO = 2008;
    //通知录像或者停止录像
    public static final int NOTIFY_REMOTE_RECORD = 2009;
    //通知开始录像
    public static final int NOTIFY_REMOTE_RECORD_START = 2010;
    //通知停止录像
    public static final int NOTIFY_REMOTE_RECORD_STOP = 2011;
    //隐藏背景
    public static final int NOTIFY_HIDE_BG = 3004;
    //切换主相机
    public static final int NOTIFY_SWITCH_CAMERA_MAIN = 2026;
    //切换子相机
    public static final int NOTIFY_SWITCH_CAMERA_SUB = 2027;

    //目标识别
    public static final int NOTIFY_TARGET_DETECTION = 2301;
    //目标跟踪
    public static final int NOTIFY_TARGET_TRACK = 2302;
    //深度信息
    public static final int NOTIFY_DEPTH_INFO = 2303;
    //通知标定
    public static final int NOTIFY_CALIBRATION = 3013;
    //通知起飞
    public static final int NOTIFY_TO_FLY = 3005;
    //通知着陆
    public static final int NOTIFY_TO_LAND = 3006;
    //通知停止
    public static final int NOTIFY_TO_STOP = 3007;
    //通知解锁
    public static final int NOTIFY_UNLOCK = 3014;
    //隐藏内容视图
    public static final int NOTIFY_HIDE_CONTENT_VIEW = 3012;
    //通知返航
    public static final int NOTIFY_GO_HOME = 3017;
    //通知无头模式
    public static final int NOTIFY_TO_WUTOU = 3016;
    //通知换向
    public static final int NOTIFY_TO_REVESER = 3015;
    //本地有卡
    public static final int NOTIFY_TF_EXIST_CARD = 2018;
    //本地无卡
    public static final int NOTIFY_TF_NO_CARD = 2019;
    //格式化开始
    public static final int NOTIFY_TF_FORMAT_BEGIN = 2020;
    //格式化结束
    public static final int NOTIFY_TF_FORMAT_FINISHED = 2021;
    //格式化失败
    public static final int NOTIFY_TF_FORMAT_FAIL = 2022;
    //需要插拔
    public static final int NOTIFY_TF_NEED_PLUG = 2023;
    //格式化
    public static final int NOTIFY_TF_FORMAT = 2024;
    //USB连接信息
    public static final int NOTIFY_USB_CONNECT_INFO = 2028;

    /**
     * The Wi-Fi codes 2015 and 2016 fall between the device-connected code 2014 and the card codes
     * starting at 2018; 2012, 2017 and 2025 are not assigned in this class.
     */
    public static final int NOTIFY_WIFI_CONNECTED = 2015;//WiFi已连接
    public static final int NOTIFY_WIFI_DISCONNECTED = 2016;//WiFi已断开
}
