/*
 * Each tick sends an 8-byte TCP frame carrying the radius as a big-endian 16-bit value plus a flag
 * byte, with byte 7 as checksum.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class VisonAroundConsumer implements Consumer<Long> {

    private int radius;

    @Override
    public void accept (Long aLong) throws Exception {

        byte[] buffer = new byte[8];
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte) 0xFD;
        buffer[2] = (byte) 0x05;

        buffer[3] = (byte) 0x07;
        // Only the low 16 bits of radius are sent, high byte first, e.g. 300 gives 0x01 then 0x2C.
        buffer[4] = (byte) ((radius & 0xFF00) >> 8);
        buffer[5] = (byte) ((radius & 0xFF));

        // The flag is 0xFF while the tick value is below 5 and 0x00 from 5 on.
        buffer[6] = (byte) ((aLong < 5) ? 0xFF : 0x00);
        // The checksum XORs bytes 2 to 6, skipping the two header bytes.
        buffer[7] = (byte) (buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6]);

        MyApplication.getInstance().writeTCPCmd(buffer);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
