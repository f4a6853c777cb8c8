/*
 * Each tick packs the two on-screen joysticks and a set of switch values into a 15-byte frame and
 * sends it over UDP. The setters only store values between ticks. accept reads them when it builds
 * the frame, so a change shows up in the next frame. Bytes 12 and 13 are bit fields built from
 * those values, and the last byte is an XOR checksum of bytes 2 to 13.
 */
package com.valdelix.macrochip.rx.vison;

import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class VisonControlConsumer implements Consumer<Long> {

    private RockerView powerRocker;
    private RockerView directionRocker;

    /**
     * These values are ORed in at fixed bit positions and should be 0 or 1; a larger value spills
     * into neighbouring bits, e.g. goHome 2 sets bit 4, the noHead bit.
     */
    private int stopValue = 0;
    private int toFlyValue = 0;
    private int toLandValue = 0;
    private int goHome = 0;
    private int unLockValue = 0;
    /**
     * speedValue fills the low three bits of byte 12, so 0 to 7. e.g. speed 2, goHome 1 and toFly
     * 1 give 0b01001010, which is 0x4A.
     */
    private int speedValue = 0;
    private int noHeadValue = 0;
    private int levelCorrect = 0;
    private int mearthCorrect = 0;

    private int rotate = 64;

    public VisonControlConsumer(RockerView powerRocker, RockerView directionRocker) {
        this.powerRocker = powerRocker;
        this.directionRocker = directionRocker;
    }

    @Override
    public void accept (Long aLong) throws Exception {

            byte[] buffer = new byte[15];
            buffer[0] = (byte) 0xFF;
            buffer[1] = (byte) 0xFD;
            buffer[2] = (byte) 0x0C;
            buffer[3] = 0x01;
            //遥控器控制包标志位
            buffer[4] = (byte) 0x04;

            // If either rocker is null, bytes 5 to 8 stay 0 from array creation.
            if (powerRocker != null && directionRocker != null) {
                // Power Y is doubled before the casts, and the int-then-byte cast keeps the low 8
                // bits. e.g. 70.0 doubles to 140 and is sent as 0x8C.
                buffer[5] = (byte) (int) (powerRocker.getYV() * 2.0F);//左摇杆x方向
                buffer[6] = (byte) (int) powerRocker.getXV();//左摇杆y方向
                buffer[7] = (byte) (int) directionRocker.getYV();//右摇杆x方向
                buffer[8] = (byte) (int) directionRocker.getXV();//右摇杆y方向
            }

            // Bytes 9 to 11 are the fixed value 16 in every frame.
            buffer[9] = (byte) 16;//油门左右微调
            buffer[10] = (byte) 16;//方向微调
            buffer[11] = (byte) 16;
            //空位标志位
            buffer[12] = (byte) 0;
            //低三位
            buffer[12] |= speedValue;
            //第四位
            buffer[12] |= (goHome << 3);
            //第五位
            buffer[12] |= (noHeadValue << 4);
            //第六位
            buffer[12] |= (stopValue << 5);
            //第七位
            buffer[12] |= (toFlyValue << 6);
            //第八位
            buffer[12] |= (toLandValue << 7);

            //空位标志位
            buffer[13] = 0;
            //第一位
            buffer[13] |= mearthCorrect;
            //第二位
            buffer[13] |= (levelCorrect << 1);
            //第三位
            buffer[13] |= (unLockValue << 2);

            // Runs after both bit fields are complete, so the checksum covers their final values.
            buffer[14] = (byte) (buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^
                    buffer[9] ^ buffer[10] ^ buffer[11] ^ buffer[12] ^ buffer[13]);

            MyApplication.getInstance().writeUDPCmd(buffer);

    }


    /**
     * Like the other setters, this only stores the value for the next tick.
     */
    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setGoHome(int goHome) {
        this.goHome = goHome;
    }

    public void setUnLockValue(int unLockValue) {
        this.unLockValue = unLockValue;
    }

    public void setSpeedValue(int speedValue) {
        this.speedValue = speedValue;
    }

    public void setNoHeadValue(int noHeadValue) {
        this.noHeadValue = noHeadValue;
    }

    public void setLevelCorrect(int levelCorrect) {
        this.levelCorrect = levelCorrect;
    }

    public void setMearthCorrect(int mearthCorrect) {
        this.mearthCorrect = mearthCorrect;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
