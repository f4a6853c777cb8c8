package com.ws.maplibrary.model;

/**
 * A position (longitude, latitude), with the time it was saved and whether a waypoint reached
 * the drone.
 */
public class LngLat {
    private final double longitude;
    private final double latitude;
    private long time;
    private boolean sendSuccess;

    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LngLat(double longitude, double latitude, long time) {
        this(longitude, latitude);
        this.time = time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getTime() {
        return time;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }
}
