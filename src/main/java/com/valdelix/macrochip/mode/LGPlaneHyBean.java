package com.valdelix.macrochip.mode;

/**
 * HY飞机状态信息 (HY plane state)
 */

public class LGPlaneHyBean {
    public int BatVal;//电池电量 0-100
    public int GpsNum;//卫星数
    public int Photo;//拍照 1
    public int Camera;//录像 1
    public float AttitudeYaw;//航向角
    public int LowBat;//低电
    public int FlyMode;//飞行模式
    public int Takeoff;//起飞中
    public int AutoLand;//降落中
    public int GpsFine;//GPS定位好
    public int modeGps;//GPS模式
    public int Armed;//解锁
}
