/*
 * Flight-log row stored by the LiteOrm table "flight", holding one flight's date and its peak
 * distance, altitude and speed.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One flight of the flight log: when it was and its greatest distance (m), altitude (m) and
 * speed (m/s).
 */
@Table("flight")
public class FlightBean {
    /**
     * Assigned by the ORM on insert and readable only through toString, since there is no getter
     * or setter.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    private long date;
    private float distance;
    private float altitude;
    private float speed;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Includes the id, so logged rows can be told apart even when their other values match.
        return "FlightBean{id=" + id + ", date=" + date + ", distance=" + distance + ", altitude=" + altitude + ", speed=" + speed + '}';
    }
}
