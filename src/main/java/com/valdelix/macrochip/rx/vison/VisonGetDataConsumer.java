/*
 * Each tick writes the same fixed 7-byte frame over TCP; nothing in it depends on the tick value
 * or any state.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class VisonGetDataConsumer implements Consumer<Long> {

    @Override
    public void accept(Long aLong) throws Exception {
        /*tcp*/
        byte[] buffer = new byte[7];
        buffer[0] = (byte) 0xff;
        buffer[1] = (byte) 0xfd;
        buffer[2] = (byte) 0x04;
        buffer[3] = (byte) 0x04;
        buffer[4] = (byte) 0xff;
        buffer[5] = (byte) 0xff;
        // Only bytes 2 and 3 are XORed, and 0x04 ^ 0x04 gives 0.
        buffer[6] = (byte) (buffer[2] ^ buffer[3]);

        MyApplication.getInstance().writeTCPCmd(buffer);
    }
}
