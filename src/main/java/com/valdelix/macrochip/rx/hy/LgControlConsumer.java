/*
 * Sends the current stick and switch state as a 13-byte UDP packet on every accept call, ignoring
 * the Long it receives. Callers set the flags through the setters, and setRocker decides whether
 * the two MyRockerGroupView sticks are read. initBean copies all of this into one reused
 * LGControlBean, LGDataUtils.convertControl packs it into bytes 3 onward, and an XOR checksum
 * closes the packet. Flags are not cleared after sending, so setToflyValue(1), for example, goes
 * out on every tick until it is set back.
 */
package com.valdelix.macrochip.rx.hy;

import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

/**
 * Lg 控制
 */
public class LgControlConsumer implements Consumer<Long> {

    /**
     * These flags persist between ticks, and initBean copies each one into a bean field. Some
     * names differ: wutouValue goes to noHead, cancelValue to gpsMode, pointValue to popublicFly,
     * mearthCorrect to magCor and oneKeyBack to goHome.
     */
    private int speedValue = 0;
    private int stopValue = 0;
    private int toflyValue = 0;
    private int toLandValue = 0;
    private int oneKeyBack = 0;
    private int wutouValue = 0;
    private int followValue = 0;
    private int aroundValue = 0;
    private int pointValue = 0;
    private int cancelValue = 0;
    private int unlockValue = 0;
    private int levelCorrect = 0;
    private int mearthCorrect = 0;
    public int photo;
    public int video;
    //云台上下
    private int ptz_v = 0;
    /**
     * A single bean is reused and overwritten on every tick instead of being created for each
     * packet.
     */
    private LGControlBean bean = new LGControlBean();
    private MyRockerGroupView rockerLeft;
    private MyRockerGroupView rockerRight;
    /**
     * Stays false until setRocker(true) is called. While it is false the stick views are never
     * read, and all four stick channels go out as 0x80.
     */
    private boolean isRocker;


    public LgControlConsumer(MyRockerGroupView rockerLeft, MyRockerGroupView rockerRight) {
        this.rockerLeft = rockerLeft;
        this.rockerRight = rockerRight;
    }


    @Override
    public void accept(Long aLong) throws Exception {

        // Byte 2 holds 9, which equals the number of payload bytes, 3 to 11.
        byte[] buffer = new byte[13];
        buffer[0] = 0x68;
        buffer[1] = 0x01;
        buffer[2] = 0x09;
        if (bean != null) {
            initBean();
            byte[] cycleBytes = LGDataUtils.convertControl(bean);
            System.arraycopy(cycleBytes, 0, buffer, 3, cycleBytes.length);
        } else {
            LGControlBean lgControlBean = new LGControlBean();
            //左右
            lgControlBean.rocker1 = 0x80;
            //上下
            lgControlBean.rocker2 = 0x80;
            //前后
            lgControlBean.rocker3 = 0x80;
            //旋转
            lgControlBean.rocker4 = 0x80;

            lgControlBean.leftRightTrim = 32;
            lgControlBean.upDownTrim = 32;

            lgControlBean.ctrlPanel = 0;
            lgControlBean.display = 0;
        }
        // XOR of bytes 1 to 11; the first header byte is left out.
        buffer[12] = (byte) (buffer[1] ^ buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^ buffer[9] ^ buffer[10] ^ buffer[11]);

        MyApplication.getInstance().writeUDPCmd(buffer);
    }

    private void initBean() {
        if (isRocker) {
            // Each reading is doubled and then passed through the dead zone in getRockerValue. X
            // readings are used as they are, while Y readings are inverted as getValueMax() minus
            // getValueY().
            bean.rocker1 = getRockerValue(rockerRight.getValueX() * 2f);
            bean.rocker2 = getRockerValue((rockerRight.getValueMax() - rockerRight.getValueY()) * 2f);
            bean.rocker3 = getRockerValue((rockerLeft.getValueMax() - rockerLeft.getValueY()) * 2f);
            bean.rocker4 = getRockerValue(rockerLeft.getValueX() * 2f);
        } else {
            bean.rocker1 = 0x80;
            bean.rocker2 = 0x80;
            bean.rocker3 = 0x80;
            bean.rocker4 = 0x80;
        }

        // Both trims are fixed at 32 on every tick. roll and PTZ_H are never assigned here, so
        // they stay 0.
        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        bean.speed = speedValue;
        bean.noHead = wutouValue;
        bean.gpsMode = cancelValue;
        bean.autoTakeoff = toflyValue;
        bean.autoLand = toLandValue;
        bean.goHome = oneKeyBack;
        bean.lockUnlock = unlockValue;
        bean.levelCor = levelCorrect;
        bean.magCor = mearthCorrect;
        bean.stop = stopValue;
        bean.followMe = followValue;
        bean.circleFly = aroundValue;
        bean.popublicFly = pointValue;
        bean.PTZ_V = ptz_v;
        bean.photo = photo;
        bean.video = video;
        // ctrlPanel follows setRocker: it is 1 when the sticks are read and 0 otherwise.
        if (isRocker){
            bean.ctrlPanel = 1;
        }else {
            bean.ctrlPanel = 0;
        }
        bean.display = display;
    }

    public void setRocker(boolean rocker) {
        isRocker = rocker;
    }

    public void setSpeedValue(int speedValue) {
        this.speedValue = speedValue;
    }

    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }


    public void setToflyValue(int toflyValue) {
        this.toflyValue = toflyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setOneKeyBack(int oneKeyBack) {
        this.oneKeyBack = oneKeyBack;
    }

    public void setWutouValue(int wutouValue) {
        this.wutouValue = wutouValue;
    }

    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }

    public void setAroundValue(int aroundValue) {
        this.aroundValue = aroundValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public void setCancelValue(int cancelValue) {
        this.cancelValue = cancelValue;
    }

    public void setUnlockValue(int unlockValue) {
        this.unlockValue = unlockValue;
    }

    public void setLevelCorrect(int levelCorrect) {
        this.levelCorrect = levelCorrect;
    }

    public void setMearthCorrect(int mearthCorrect) {
        this.mearthCorrect = mearthCorrect;
    }

    private int display = 0;

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setPtz_v(int ptz_v) {
        this.ptz_v = ptz_v;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    /**
     * Doubled readings strictly between 124 and 132 snap to 0x80, and all others are truncated to
     * int. A reading of 63 gives 126 and sends 128, 66 gives 132 and sends 132, and 62 gives 124
     * and sends 124.
     */
    private int getRockerValue(float value) {
        return 132f > value && value > 124f ? 0x80 : (int) value;
    }
}
