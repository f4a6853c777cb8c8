/*
 * Builds the same 12-byte frame as VisonPeripheralsConsumer but sends it once per subscription and
 * over UDP. direction comes from the constructor or setDirection, and farDistance comes from
 * setFarDistance, defaulting to 0. subscribe emits no items and does not call onComplete, so the
 * write is its only effect.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class VisonPeripheralsSubscribe implements ObservableOnSubscribe<Integer> {

    private int direction;
    private int farDistance = 0;

    public VisonPeripheralsSubscribe(int direction) {
         this.direction = direction;
    }

    /**
     * Setters must run before subscribing, since the frame is built from the fields at subscribe
     * time.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFarDistance(int farDistance) {
        this.farDistance = farDistance;
    }

    @Override
    public void subscribe (ObservableEmitter<Integer> emitter) throws Exception {

        byte[] buffer = new byte[12];
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte) 0xFD;
        buffer[2] = (byte) 0x09;

        /* 外设控制 */
        buffer[3] = (byte) 0x02;
        buffer[4] = 0x01;
        buffer[5] = (byte) direction;
        buffer[6] = 0x09;
        buffer[7] = 0x00;
        buffer[8] = 0x00;
        buffer[9] = (byte) farDistance;

        buffer[10] = 0x00;
        // With direction 3 and distance 0 the XOR of bytes 2 to 10 is 0x09^0x02^0x01^0x03^0x09,
        // which gives 0x00.
        buffer[11] = (byte) (buffer[2] ^ buffer[3] ^ buffer[4] ^
                buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^ buffer[9] ^
                buffer[10]);

        MyApplication.getInstance().writeUDPCmd(buffer);
    }
}
