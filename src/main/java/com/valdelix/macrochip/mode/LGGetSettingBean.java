/*
 * Holds read-back flight settings: distance and height limits as shorts, a point count, and eight
 * int slots named plane1 to plane8.
 */
package com.valdelix.macrochip.mode;

/**
 * Lg获取普通飞行设置数据
 */

public class LGGetSettingBean {
    public short Maxdistance;
    public short Maxhigh;
    public int Maxpoint;
    public int plane1;
    public int plane2;
    public int plane3;
    public int plane4;
    public int plane5;
    public int plane6;
    public int plane7;
    public int plane8;
}
