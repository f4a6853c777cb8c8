/*
 * Sends one waypoint over TCP as a 16-byte packet on every accept call. The coordinates, index and
 * altitude come from the constructor, speed 4 and time 2 are fixed, and LGDataUtils.convertFlyLine
 * supplies bytes 3 to 14 before an XOR checksum. The fields are set only once, so each tick
 * resends the same point.
 */
package com.valdelix.macrochip.rx.hy;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.functions.Consumer;

/**
 * lg飞行点的添加
 */
public class LgPointConsumer implements Consumer<Long> {

    private LngLat mLngLat;
    private float verticalDistance;
    private int mCurrentPosition;

    public LgPointConsumer(LngLat lngLat, float verticalDistance, int currentPosition) {
        mLngLat = lngLat;
        this.verticalDistance = verticalDistance;
        mCurrentPosition = currentPosition;
    }

    @Override
    public void accept(Long aLong) throws Exception {

        byte[] buffer = new byte[16];
        buffer[0] = 0x68;
        buffer[1] = 0x04;
        buffer[2] = 0x0C;
        LGFlyLineBean lgFlyLineBean = new LGFlyLineBean();
        // Degrees are scaled by 1e7 into float fields, so longitude 100.5 becomes 1005000000.
        lgFlyLineBean.PointGpsLon = (float) (mLngLat.getLongitude() * 1e7);
        lgFlyLineBean.PointGpsLat = (float) (mLngLat.getLatitude() * 1e7);
        lgFlyLineBean.PointNum = mCurrentPosition;
        // Altitude is sent in tenths, as LgPointOnSubscribe sends it: 12.5 becomes 125.
        lgFlyLineBean.PointAltitude = (int) (verticalDistance * 10);
        lgFlyLineBean.PointSpeed = (4);
        lgFlyLineBean.PointTime = (2);
        byte[] buf = LGDataUtils.convertFlyLine(lgFlyLineBean);
        System.arraycopy(buf, 0, buffer, 3, buf.length);
        // XOR of bytes 1 to 14; the first header byte is left out.
        buffer[15] = (byte) (buffer[1] ^ buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^ buffer[9] ^ buffer[10] ^ buffer[11] ^ buffer[12] ^ buffer[13] ^ buffer[14]);

        // Logs the tick counter that was received, not the packet.
        LogUtils.d(aLong);
        MyApplication.getInstance().writeTCPCmd(buffer);
    }
}
