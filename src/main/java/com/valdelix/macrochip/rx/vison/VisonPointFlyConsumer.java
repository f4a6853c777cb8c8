/*
 * Each tick packs the whole waypoint list into one 255-byte TCP frame. The count goes at byte 4,
 * then eight bytes per point: latitude then longitude, each in degrees times 10^7 and big-endian.
 * A route flag sits at byte 253 and an XOR checksum at byte 254. setLngLats must be called before
 * the first tick, because accept reads the list's size directly.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.functions.Consumer;

import java.util.List;

public class VisonPointFlyConsumer implements Consumer<Long> {

    private List<LngLat> lngLats;

    @Override
    public void accept (Long aLong) throws Exception {
        byte[] buffer = new byte[255];
        //帧头
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte) 0xFD;
        buffer[2] = (byte) 0xFC;
        //数据类型
        buffer[3] = (byte) 0x06;
        //航点个数
        buffer[4] = (byte) getLngLatSize();

        // The count is computed again here only for the log line.
        LogUtils.d("getLngLatSize() = "+getLngLatSize());

        int lat;
        int lon;
        // Point i takes bytes 8*i+5 to 8*i+12, e.g. point 0 uses 5 to 12 and point 1 uses 13 to
        // 20. The list fits before byte 253 only up to 31 points.
        for(int i = 0;i<lngLats.size();i++){
            lat = (int) (lngLats.get(i).getLatitude() * 10000000);
            lon = (int) (lngLats.get(i).getLongitude() * 10000000);
            //纬度
            buffer[i*8+5] = (byte) ((lat & 0xFF000000) >> 24);
            buffer[i*8+6] = (byte) ((lat & 0x00FF0000) >> 16);
            buffer[i*8+7] = (byte) ((lat & 0x0000FF00) >> 8);
            buffer[i*8+8] = (byte) ((lat & 0x000000FF));

            //经度
            buffer[i*8+9] = (byte) ((lon & 0xFF000000) >> 24);
            buffer[i*8+10] = (byte) ((lon & 0x00FF0000) >> 16);
            buffer[i*8+11] = (byte) ((lon & 0x0000FF00) >> 8);
            buffer[i*8+12] = (byte) ((lon & 0x000000FF));

            // Every point's raw degrees are logged again on each tick.
            LogRecordUtils.addLog("航点"+i+"  经纬度  "+lngLats.get(i).getLatitude()+"   "+lngLats.get(i).getLongitude());
        }

        // The flag is 0xFF while the tick value is below 5 and 0x00 from 5 on.
        if (aLong < 5)
            //飞行路线标志位
            buffer[253] = (byte) 0xFF;
        else {
            //飞行路线标志位
            buffer[253] = 0x00;
        }

        // Byte 254 is still 0 during this loop, so the result is the XOR of bytes 2 to 253; unused
        // zero bytes leave it unchanged.
        byte xor = 0x00;
        for (int i = 2; i < buffer.length; i++) {
            xor = (byte) (buffer[i] ^ xor);
        }

        buffer[254] = xor;

        MyApplication.getInstance().writeTCPCmd(buffer);
    }

    public void setLngLats(List<LngLat> lngLats) {
        this.lngLats = lngLats;
    }

    private int getLngLatSize(){
        return lngLats.size();
    }
}
