/*
 * On subscribe, writes one fixed 7-byte frame over UDP, then emits 0 and completes, so a
 * subscriber gets one item after the write. The bytes are the same ones VisonGetDataConsumer sends
 * over TCP.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class VisonGetDroneTypeSubscribe implements ObservableOnSubscribe<Integer> {

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        byte[] buffer = new byte[7];
        buffer[0] = (byte) 0xff;
        buffer[1] = (byte) 0xfd;
        buffer[2] = (byte) 0x04;
        buffer[3] = (byte) 0x04;
        buffer[4] = (byte) 0xff;
        buffer[5] = (byte) 0xff;
        // 0x04 ^ 0x04, so this byte is always 0.
        buffer[6] = (byte) (buffer[2] ^ buffer[3]);

        MyApplication.getInstance().writeUDPCmd(buffer);
        emitter.onNext(0);
        emitter.onComplete();
    }
}
