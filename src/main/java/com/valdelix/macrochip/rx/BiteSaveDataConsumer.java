/*
 * Builds a 12-byte packet on each call from the distance, fly altitude and return altitude held by
 * a SettingSPUtils, and writes it over TCP. setSettingBean must be called before the first accept,
 * because accept reads the settings without a null check.
 */
package com.valdelix.macrochip.rx;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.ByteUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

import io.reactivex.functions.Consumer;

public class BiteSaveDataConsumer implements Consumer<Long> {

    private SettingSPUtils mSettingBean;

    @Override
    public void accept(Long aLong) throws Exception {

        byte[] buffer = new byte[12];
        buffer[0] = 0x42;
        buffer[1] = 0x54;
        buffer[2] = 0x3C;
        buffer[3] = 0x06;
        buffer[4] = 0x71;
        // Each value is cast to short, so inputs above 32767 wrap: 40000 becomes -25536. Index 0
        // and then index 1 of ByteUtils.shortToByte fill two consecutive slots.
        buffer[5] = ByteUtils.shortToByte((short) mSettingBean.getDistance())[0];
        buffer[6] = ByteUtils.shortToByte((short) mSettingBean.getDistance())[1];
        buffer[7] = ByteUtils.shortToByte((short) mSettingBean.getFlyAltitude())[0];
        buffer[8] = ByteUtils.shortToByte((short) mSettingBean.getFlyAltitude())[1];
        buffer[9] = ByteUtils.shortToByte((short) mSettingBean.getReturnAltitude())[0];
        buffer[10] = ByteUtils.shortToByte((short) mSettingBean.getReturnAltitude())[1];
        byte checkSum = 0;
        // This is an XOR over bytes 3 to 11. buffer[11] is still 0 at this point, so only bytes 3
        // to 10 count, and bytes 0 to 2 are left out.
        for (int i = 3; i < buffer.length; i++) {
            checkSum ^= (buffer[i] & 0xFF);
        }
        buffer[11] = checkSum;

        MyApplication.getInstance().writeTCPCmd(buffer);
    }

    public void setSettingBean(SettingSPUtils settingBean) {
        mSettingBean = settingBean;
    }
}
