/*
 * Holds a shorter status record of battery voltage, GPS quality and magnetic interference.
 */
package com.valdelix.macrochip.mode;

/**
 * LgHy  校准信息
 */

public class LGInfo3HyBean {
    public int BatVal;
    public int GpsQuality;
    public int MagInterference;

}
