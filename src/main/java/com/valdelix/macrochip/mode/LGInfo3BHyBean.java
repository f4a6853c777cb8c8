/*
 * Holds one status record of int fields, among them GPS quality, magnetic interference, distance,
 * battery voltage and battery percentage.
 */
package com.valdelix.macrochip.mode;

/**
 * LgHy  校准信息
 */

public class LGInfo3BHyBean {
    public int IsUseLongDis;
    public int GpsQuality;
    public int MagInterference;
    public int UnlockFlowMode;
    public int Distance;
    public int BatVal;
    public int BatPer;
    public int Reserve;

}
