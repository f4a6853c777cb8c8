/*
 * Each tick sends a 12-byte TCP frame holding the current direction and distance values. The
 * setters change what the next tick sends. Byte 11 is the XOR of bytes 2 to 10.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class VisonPeripheralsConsumer implements Consumer<Long> {

    /**
     * These defaults are sent until the setters run.
     */
    private int direction = 3;
    private int farDistance = 0;

    @Override
    public void accept (Long aLong) throws Exception {
        byte[] buffer = new byte[12];
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte) 0xFD;
        buffer[2] = (byte) 0x09;

        /* 外设控制 */
        buffer[3] = (byte) 0x02;
        buffer[4] = 0x01;
        // Both ints are cut to their low byte, so values above 255 wrap, e.g. 260 becomes 4.
        buffer[5] = (byte) direction;
        buffer[6] = 0x09;
        buffer[7] = 0x00;
        buffer[8] = 0x00;
        buffer[9] = (byte) farDistance;

        buffer[10] = 0x00;
        buffer[11] = (byte) (buffer[2] ^ buffer[3] ^ buffer[4] ^
                buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^ buffer[9] ^
                buffer[10]);

        MyApplication.getInstance().writeTCPCmd(buffer);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFarDistance(int farDistance) {
        this.farDistance = farDistance;
    }

}
