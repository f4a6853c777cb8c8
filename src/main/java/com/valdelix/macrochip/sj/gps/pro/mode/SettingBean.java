/*
 * Plain holder for the beginner flag and the distance and height limits that a settings command
 * reads.
 */
package com.valdelix.macrochip.sj.gps.pro.mode;

/**
 * Flight limits handed to a settings command.
 */
public class SettingBean {
    /**
     * Can be set but not read through this class, unlike the two limits.
     */
    private boolean beginner;
    private int distance;
    private int height;

    public void setBeginner(boolean beginner) {
        this.beginner = beginner;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
