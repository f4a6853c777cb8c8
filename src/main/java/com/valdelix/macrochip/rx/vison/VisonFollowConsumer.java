/*
 * Each tick sends a 19-byte UDP frame with a phone position, its accuracy, its bearing and a
 * follow flag, as long as a location with accuracy of 10 metres or better has been set. Otherwise
 * the tick sends nothing. setLocation and setFollow replace the state read by the next tick.
 * Coordinates go out as degrees times 10^7, big-endian.
 */
package com.valdelix.macrochip.rx.vison;

import android.location.Location;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class VisonFollowConsumer implements Consumer<Long> {

    private Location mLocation;
    private boolean isFollow;

    @Override
    public void accept (Long aLong) throws Exception {

        // Skips the frame both when no location is set and when the fix is coarser than 10 m, e.g.
        // accuracy 12.5 sends nothing.
        if (mLocation!=null&&mLocation.getAccuracy()<=10){

            int lat = (int) (mLocation.getLatitude() * 10000000);
            int lon = (int) (mLocation.getLongitude() * 10000000);

            LogUtils.d("lat  "+lat +"  lon"+lon);

            byte[] buffer = new byte[19];
            buffer[0] = (byte) 0xFF;
            buffer[1] = (byte) 0xFD;
            buffer[2] = (byte) 0x10;
            //数据长度
            buffer[3] = (byte) 0x00;

            //纬度
            buffer[4] = (byte) ((lat & 0xFF000000) >> 24);
            buffer[5] = (byte) ((lat & 0x00FF0000) >> 16);
            buffer[6] = (byte) ((lat & 0x0000FF00) >> 8);
            buffer[7] = (byte) ((lat & 0x000000FF));

            //经度
            buffer[8] = (byte) ((lon & 0xFF000000) >> 24);
            buffer[9] = (byte) ((lon & 0x00FF0000) >> 16);
            buffer[10] = (byte) ((lon & 0x0000FF00) >> 8);
            buffer[11] = (byte) ((lon & 0x000000FF));

            //定位精度
            buffer[12] = (byte) (((short)mLocation.getAccuracy() & 0xFF00) >> 8);
            buffer[13] = (byte) (((short)mLocation.getAccuracy() & 0x00FF));

            //偏向角
            buffer[14] = (byte) (((short)mLocation.getBearing() & 0xFF00) >> 8);
            buffer[15] = (byte) (((short)mLocation.getBearing() & 0x00FF));

            // Bytes 16 and 17 are always set together, both 0xFF or both 0.
            if (isFollow) {
                //0xff跟随，0不跟随
                buffer[16] = (byte) 0xFF;
                //0xff跟随，0不跟随
                buffer[17] = (byte) 0xFF;

            } else {
                //0xff跟随，0不跟随
                buffer[16] =  0;

                //0xff跟随，0不跟随
                buffer[17] =  0;
            }

            // The checksum is the XOR of bytes 2 to 17.
            buffer[18] = (byte) (buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6] ^ buffer[7] ^
                    buffer[8] ^ buffer[9] ^ buffer[10] ^ buffer[11] ^ buffer[12] ^ buffer[13] ^
                    buffer[14] ^ buffer[15] ^ buffer[16] ^ buffer[17]);

            MyApplication.getInstance().writeUDPCmd(buffer);
        }
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }


    /**
     * Only the reference is stored; the next tick reads whatever this Location holds at that time.
     */
    public void setLocation(Location location) {
        mLocation = location;
    }
}
