/*
 * Holds general settings: distance and height limits and TransDist as shorts, plus weight,
 * magnetic declination, eight camera slots and resolution as ints.
 */
package com.valdelix.macrochip.mode;

/**
 * Lg普通设置信息
 */

public class LGSettingBean {
    public short Limdistance;
    public short Limhigh;
    public int Weight;
    public short TransDist;
    public int MagDec;
    public int Camera1;
    public int Camera2;
    public int Camera3;
    public int Camera4;
    public int Camera5;
    public int Camera6;
    public int Camera7;
    public int Camera8;
    public int Resolution;
}
