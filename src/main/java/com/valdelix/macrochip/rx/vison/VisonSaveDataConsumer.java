/*
 * Each tick reads fly altitude, distance, return altitude and novice mode from the SettingSPUtils
 * passed to setSettingBean. It sends them in a 9-byte TCP frame with an XOR checksum of bytes 2 to
 * 7. setSettingBean must run before the first tick.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

import io.reactivex.functions.Consumer;

public class VisonSaveDataConsumer implements Consumer<Long> {

    private SettingSPUtils settingSPUtils;
    /**
     * Both multipliers default to 1, so values are sent unscaled until a setter runs.
     */
    private int mDistanceMultiple = 1;
    private int mHeightMultiple = 1;

    @Override
    public void accept (Long aLong) throws Exception {

        byte[] buffer = new byte[9];
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte) 0xFD;
        buffer[2] = (byte) 0x06;
        /*发送配置信息 */
        buffer[3] = (byte) 0x03;

        // Each value is divided by its multiplier, then cast to a byte that keeps the low 8 bits.
        // e.g. distance 500 with multiple 2 gives 250, but with multiple 1 it becomes 244.
        buffer[4] = (byte) (settingSPUtils.getFlyAltitude() / mHeightMultiple);

        buffer[5] = (byte) (settingSPUtils.getDistance() / mDistanceMultiple);

        // Return altitude is sent unscaled, cut to one byte.
        buffer[6] = (byte) settingSPUtils.getReturnAltitude();

        buffer[7] = (byte) (settingSPUtils.isNovice() ? 0xFF : 0x00);//新手模式

        buffer[8] = (byte) (buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^
                buffer[6] ^ buffer[7]);

        // Logs only the distance byte, as uppercase hex.
        LogUtils.d("设置距离", ObjectUtils.bytesToHexString(new byte[]{buffer[5]}).toUpperCase());

        MyApplication.getInstance().writeTCPCmd(buffer);
    }

    public void setSettingBean(SettingSPUtils settingSPUtils) {
        this.settingSPUtils = settingSPUtils;
    }

    public void setDistanceMultiple(int distanceMultiple) {
        mDistanceMultiple = distanceMultiple;
    }

    public void setHeightMultiple(int heightMultiple) {
        mHeightMultiple = heightMultiple;
    }
}
