/*
 * Builds one 16-byte circle-flight packet for each subscription and sends it over UDP. The packet
 * holds a three-byte header, the bytes from LGDataUtils.convertCycle and an XOR checksum. Only the
 * radius comes from the caller; the centre, speed, altitude and count are fixed.
 */
package com.valdelix.macrochip.rx.hy;

import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * lg绕点飞行
 */
public class LgAroundOnSubscribe implements ObservableOnSubscribe<Integer> {

    private int CircleRadius;

    public LgAroundOnSubscribe(int circleRadius) {
        CircleRadius = circleRadius;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> e) throws Exception {

        byte[] buffer = new byte[16];
        buffer[0] = 0x68;
        buffer[1] = 0x03;
        buffer[2] = 0x0C;
        LGCycleBean lgCycleBean = new LGCycleBean();
        lgCycleBean.CircleGpsLon = 1138900640;
        lgCycleBean.CircleGpsLat = (int) (225607040);
        lgCycleBean.CircleSpeed = 4;
        lgCycleBean.CircleAltitude = (short) 10;
        // The int radius is cast to short, so values above 32767 wrap.
        lgCycleBean.CircleRadius = (short) CircleRadius;
        lgCycleBean.CircleNumber = (0);
        byte[] cycleBytes = LGDataUtils.convertCycle(lgCycleBean);
        // The converted bytes start at index 3 and must fit in front of the checksum slot at index
        // 15.
        System.arraycopy(cycleBytes, 0, buffer, 3, cycleBytes.length);
        // XOR of bytes 1 to 14; the first header byte is not included.
        buffer[15] = (byte) (buffer[1] ^ buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^ buffer[9] ^ buffer[10] ^ buffer[11] ^ buffer[12] ^ buffer[13] ^ buffer[14]);

        MyApplication.getInstance().writeUDPCmd(buffer);
    }
}
