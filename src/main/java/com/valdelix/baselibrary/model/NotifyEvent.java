package com.valdelix.baselibrary.model;

/**
 * Connection and SD-card states. Add new constants at the end if any code depends on ordinal().
 */
public enum NotifyEvent {
    DEVICE_DISCONNECTED,//设备连接中断
    DEVICE_CONNECTED,//设备已连接
    NEW_DEVICE_TYPE_WIFI,//新机器连接上了--WIFI接口
    NEW_DEVICE_TYPE_USB,//新机器连接上了--USB
    COMMUNICATION_SUCCESS,//通信成功
    COMMUNICATION_LOST,//通信断开
    COMMUNICATION_RESTORE,//通信恢复
    HAS_NEW_DEVICE_CONNECT,//存在外部的设备连接

    SD_HAS_CARD_INFO,//SD中有卡
    SD_NO_CARD,//SD中无卡
    SD_FORMAT_BEGIN,//格式化开始
    SD_FORMAT_SUCCESS,//格式化成功
    SD_FORMAT_FAIL,//格式化失败
    SD_NEED_PLUG,//需要重新插拔SD卡
    SD_NEED_FORMAT//需要格式化SD卡
}
