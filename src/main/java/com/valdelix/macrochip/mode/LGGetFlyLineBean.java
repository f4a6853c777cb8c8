/*
 * Holds a single waypoint number, PointNum, for reading waypoint information back.
 */
package com.valdelix.macrochip.mode;

/**
 * lg获取飞行点信息
 */

public class LGGetFlyLineBean {
    public int PointNum;
}
