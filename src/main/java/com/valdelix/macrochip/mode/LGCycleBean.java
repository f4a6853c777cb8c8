/*
 * Holds the circle-flight parameters that LgAroundOnSubscribe fills and LGDataUtils.convertCycle
 * packs into bytes.
 */
package com.valdelix.macrochip.mode;

/**
 * lg设置绕点飞行
 */

public class LGCycleBean {
    public float CircleGpsLon;
    public float CircleGpsLat;
    public int CircleSpeed;
    public short CircleAltitude;
    public short CircleRadius;
    public int CircleNumber;
}
