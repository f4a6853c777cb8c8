/*
 * Maps a battery voltage reading to a level from 0 (empty) to 5 (full), using one threshold table
 * for readings above 4.5 and another for lower readings.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * 电池电量相关工具类
 */
public class VoltageUtils {

    /**
     * 获取仓位电池电量
     */
    public static int getPlaneLevel(float voltage) {
        // Readings above 4.5 use the 6.8 to 8.2 table with strict comparisons, so exactly 8.0
        // gives 3 and 8.1 gives 4. The float is widened to double for these comparisons.
        if (voltage > 4.5f) {
            if (voltage > 8.2d) {
                return 5;
            } else if (voltage > 8.0d) {
                return 4;
            } else if (voltage > 7.6d) {
                return 3;
            } else if (voltage > 7.2d) {
                return 2;
            } else if (voltage > 6.8d) {
                return 1;
            } else {
                return 0;
            }
        } else {
            // Lower readings use inclusive comparisons, so 3.7 gives 4 and anything under 3.4,
            // including zero or negative values, gives 0.
            if (voltage >= 3.9f) {
                return 5;
            } else if (voltage >= 3.7f) {
                return 4;
            } else if (voltage >= 3.6f) {
                return 3;
            } else if (voltage >= 3.5f) {
                return 2;
            } else if (voltage >= 3.4f) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
