/*
 * Each tick sends a 14-byte TCP frame holding a distance byte and a latitude/longitude pair stored
 * earlier through setLocation. Coordinates are kept as degrees times 10^7 in ints and written
 * big-endian, four bytes each. Byte 13 is an XOR checksum of bytes 2 to 12.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class VisonFarConsumer implements Consumer<Long> {

    private int farDistance = 0;
    private int lat = 0;
    private int lon = 0;


    public VisonFarConsumer() {

    }

    @Override
    public void accept (Long aLong) throws Exception {

        byte[] buffer = new byte[14];
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte) 0xFD;
        buffer[2] = (byte) 0x0B;

        buffer[3] = (byte) 0x0A;
        // Only the low 8 bits of farDistance are sent, so 300 arrives as 44.
        buffer[4] = (byte) farDistance;
//纬度

        buffer[5] = (byte) ((lat & 0xFF000000) >> 24);
        // Each shifted value is cast to byte, so the sign extension of >> on negative coordinates
        // does not change the byte sent.
        buffer[6] = (byte) ((lat & 0x00FF0000) >> 16);
        buffer[7] = (byte) ((lat & 0x0000FF00) >> 8);
        buffer[8] = (byte) ((lat & 0x000000FF));

        //经度
        buffer[9] = (byte) ((lon & 0xFF000000) >> 24);
        buffer[10] = (byte) ((lon & 0x00FF0000) >> 16);
        buffer[11] = (byte) ((lon & 0x0000FF00) >> 8);
        buffer[12] = (byte) ((lon & 0x000000FF));

        LogUtils.d("一键远飞",farDistance);

        buffer[13] = (byte) (buffer[2] ^ buffer[3] ^buffer[4] ^buffer[5] ^buffer[6] ^buffer[7] ^buffer[8] ^buffer[9] ^ buffer[10] ^buffer[11] ^buffer[12]);

        MyApplication.getInstance().writeTCPCmd(buffer);
    }

    public void setFarDistance(int farDistance) {
        this.farDistance = farDistance;
    }


    public void setLocation(double lot,double lon){
        // Truncates toward zero after scaling, e.g. 22.5431234 gives 225431234; an int holds up to
        // about 214.7 degrees, which covers every latitude and longitude.
        this.lat = (int)(lot * 10000000);
        this.lon = (int)(lon * 10000000);
    }
}
