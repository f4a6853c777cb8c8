/*
 * Builds one 19-byte settings frame carrying a height limit and a distance limit, writes it over
 * TCP, then emits 0 and completes. Every other LGSettingBean field set here is zeroed.
 * LGDataUtils.converSetInfo serializes the bean into bytes 3 to 17, and byte 18 gets an XOR
 * checksum of bytes 1 to 17.
 */
package com.valdelix.macrochip.rx.hy;

import com.valdelix.macrochip.mode.LGSettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class LgSettingOnSubscribe implements ObservableOnSubscribe<Integer> {

    private int height;
    private int distance;

    public LgSettingOnSubscribe(int height, int distance) {
        this.height = height;
        this.distance = distance;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        byte[] buf = new byte[19];
        buf[0] = (byte) 0x68;
        buf[1] = (byte) 0x0A;
        buf[2] = (byte) 0x0F;
        LGSettingBean setInfo = new LGSettingBean();
        setInfo.Camera1 = 0;
        setInfo.Camera2 = 0;
        setInfo.Camera3 = 0;
        setInfo.Camera4 = 0;
        setInfo.Camera5 = 0;
        setInfo.Camera6 = 0;
        setInfo.Camera7 = 0;
        setInfo.Camera8 = 0;
        setInfo.Weight = 0;
        setInfo.TransDist = 0;
        setInfo.Resolution = 0;
        setInfo.MagDec = 0;
        // The short casts keep only the low 16 bits, so values above 32767 wrap, e.g. 40000
        // becomes -25536.
        setInfo.Limhigh = (short) height;
        setInfo.Limdistance = (short) distance;
        byte[] temp = LGDataUtils.converSetInfo(setInfo);
        // The converted bytes must fit in bytes 3 to 17, at most 15 bytes, or the copy throws.
        System.arraycopy(temp, 0, buf, 3, temp.length);
        byte crc = (byte) (buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6] ^ buf[7] ^ buf[8] ^ buf[9] ^ buf[10] ^
                buf[11] ^ buf[12] ^ buf[13] ^ buf[14] ^ buf[15] ^ buf[16] ^ buf[17]);
        buf[18] = crc;
        MyApplication.getInstance().writeTCPCmd(buf);
        // A single 0 is emitted as the completion signal; no other value follows.
        emitter.onNext(0);
        emitter.onComplete();
    }
}
