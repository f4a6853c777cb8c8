/*
 * Streams the phone's latest location to the UDP link as a nineteen-byte packet every 200 ms.
 * startLocation registers this object as the location listener. The first fix fills the fields and
 * starts the thread, and each later fix only replaces the values the loop reads. cancel
 * unregisters the listener and ends the loop.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.location.LocationUtils;

/**
 * 发送跟随
 */

public class SendFollowThread extends Thread implements LocationListener {
    private Location myLocation;
    private double latitude;
    private double longitude;
    /**
     * This value is returned by getAccuracy only before the first fix; the loop starts after a fix
     * has overwritten it.
     */
    private float accuracy = 100;
    private float bearing = 0;
    private boolean follow;

    /**
     * Guards start so the thread is started once. Starting it a second time would throw
     * IllegalThreadStateException, so it must not also be started from outside.
     */
    private boolean starting = false;
    private boolean isRun = true;
    private LocationUtils locationUtils;

    public SendFollowThread(Context context) {
        locationUtils = new LocationUtils(context);
    }

    @Override
    public void run() {
        while (isRun) {
            // Degrees are scaled by 10^7 and truncated. Latitude 22.5 gives 225000000, which is
            // sent big-endian as 0x0D 0x69 0x3A 0x40.
            int fLat = (int) (latitude * 10000000);
            int fLon = (int) (longitude * 10000000);
            byte[] bytes = new byte[19];
            // 头
            bytes[0] = 0x5A;
            bytes[1] = 0x56;
            // 长度
            bytes[2] = 0x0F;
            // 类型
            bytes[3] = 0x01;
            // 数据
            bytes[4] = (byte) ((fLat & 0xff000000) >> 24);
            bytes[5] = (byte) ((fLat & 0x00ff0000) >> 16);
            bytes[6] = (byte) ((fLat & 0x0000ff00) >> 8);
            bytes[7] = (byte) (fLat & 0x000000ff);

            bytes[8] = (byte) ((fLon & 0xff000000) >> 24);
            bytes[9] = (byte) ((fLon & 0x00ff0000) >> 16);
            bytes[10] = (byte) ((fLon & 0x0000ff00) >> 8);
            bytes[11] = (byte) (fLon & 0x000000ff);

            // accuracy
            short shortAccuracy = (short) (accuracy);
            bytes[12] = (byte) ((shortAccuracy & 0xff00) >> 8);
            bytes[13] = (byte) (shortAccuracy & 0x00ff);

            // bearing
            short shortBearing = (short) (bearing);
            bytes[14] = (byte) ((shortBearing & 0xff00) >> 8);
            bytes[15] = (byte) (shortBearing & 0x00ff);

            // follow
            if (follow){
                bytes[16] = -1;
                bytes[17] = -1;
            } else {
                bytes[16] = 0;
                bytes[17] = 0;
            }

            // 校验码
            byte v = 0;
            for (int i = 2; i < bytes.length - 1; i++) {
                v = (byte) (v ^ bytes[i]);
            }
            bytes[18] = v;
            MyApplication.getInstance().writeUDPCmd(bytes);

            try {
                sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startLocation() {
        locationUtils.setLocationListener(this);
    }

    /**
     * The interrupt wakes the 200 ms sleep, so the loop exits without waiting out the interval.
     */
    public void cancel() {
        locationUtils.removeLocationListener(this);
        isRun = false;
        interrupt();
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Location getMyLocation(){
        return myLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        bearing = location.getBearing();
        if (!starting){
            start();
            starting = true;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
