/*
 * Holds one waypoint, with coordinates scaled by 1e7, that LgPointConsumer fills and
 * LGDataUtils.convertFlyLine packs.
 */
package com.valdelix.macrochip.mode;

/**
 * LG 飞行路线
 */

public class LGFlyLineBean {
    public float PointGpsLon;
    public int PointNum;
    public float PointGpsLat;
    public int PointAltitude;
    public int PointSpeed;
    public int PointTime;
}
