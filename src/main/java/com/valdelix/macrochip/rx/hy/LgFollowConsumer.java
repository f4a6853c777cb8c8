/*
 * Once a location has been set, each accept call sends it over UDP as a 12-byte packet and logs
 * it; before setLocation is called nothing is sent. The same fix goes out on every tick until
 * setLocation replaces it.
 */
package com.valdelix.macrochip.rx.hy;

import android.location.Location;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

/**
 * lg跟随，发送当前位置
 */
public class LgFollowConsumer implements Consumer<Long> {

    private Location mLocation;

    @Override
    public void accept(Long aLong) throws Exception {

        if (mLocation != null) {
            // Degrees are scaled by 1e7 and truncated, so longitude 100.5 becomes 1005000000. The
            // full range of ±180 degrees still fits in an int.
            int lat = (int) (mLocation.getLatitude() * 1e7);
            int lon = (int) (mLocation.getLongitude() * 1e7);

            byte[] buffer = new byte[12];
            buffer[0] = 0x68;
            buffer[1] = 0x02;
            buffer[2] = 0x08;
            // Longitude comes first and then latitude, each low byte first. The cast to byte keeps
            // only the low eight bits, so the sign-extending shift of the top byte does not change
            // the result.
            buffer[3] = (byte) (lon & 0xFF);
            buffer[4] = (byte) ((lon & 0xFF00) >> 8);
            buffer[5] = (byte) ((lon & 0xFF0000) >> 16);
            buffer[6] = (byte) ((lon & 0xFF000000) >> 24);
            buffer[7] = (byte) (lat & 0xFF);
            buffer[8] = (byte) ((lat & 0xFF00) >> 8);
            buffer[9] = (byte) ((lat & 0xFF0000) >> 16);
            buffer[10] = (byte) ((lat & 0xFF000000) >> 24);
            // XOR of bytes 1 to 10; the first header byte is left out.
            buffer[11] = (byte) (buffer[1] ^ buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^ buffer[9] ^ buffer[10]);

            LogUtils.i("跟随经纬度：Lon=" + mLocation.getLongitude() + "\t\tLat=" + mLocation.getLatitude() + "Acc= " + mLocation.getAccuracy());

            MyApplication.getInstance().writeUDPCmd(buffer);
        }


    }

    public void setLocation(Location location) {
        mLocation = location;
    }
}
