package com.valdelix.macrochip.mode;

/**
 * Lg飞机的gps信息
 */

public class LGPlaneGpsBean {

    /**
     * A centimetre altitude held in a short tops out at 32767, about 327 m.
     */
    public short Altitude;//飞机高度(cm，相对高度)
    public int Velocity;//飞机当前速度
    public short Distance;//遥控距离飞机距离
    public int Speed;//遥控实时移动速度
    public float AirplaneLon;//飞机经度
    public float AirplaneLat;//飞机纬度

}
