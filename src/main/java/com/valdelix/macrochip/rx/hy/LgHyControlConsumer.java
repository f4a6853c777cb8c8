/*
 * Sends the current stick, switch and vision-follow state as a 17-byte UDP packet on every accept
 * call, ignoring the Long it receives. The setters hold the flag values, and setRocker decides
 * whether the two RockerView sticks are read. initBean rewrites one reused LGControlHyBean from
 * these values, LGDataUtils.convertHyControl packs it into bytes 3 to 15, and an XOR checksum
 * fills byte 16. Values are not cleared after sending, so each one stays in every later packet
 * until its setter is called again.
 */
package com.valdelix.macrochip.rx.hy;

import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

/**
 * Lg Hy 控制
 */
public class LgHyControlConsumer implements Consumer<Long> {

    private int speedValue = 0;
    private int stopValue = 0;
    private int toflyValue = 0;
    private int toLandValue = 0;
    private int oneKeyBack = 0;
    private int headlessValue = 0;
    private int followValue = 0;
    private int aroundValue = 0;
    private int pointValue = 0;
    private int cancelValue = 0;
    private int unlockValue = 0;
    private int levelCorrect = 0;
    private int mearthCorrect = 0;
    //云台上下
    private int ptz_v = 0;
    /**
     * This is the turn value sent for the left stick at rest. It is doubled, so the default of 64
     * sends 128, the same as a centred 0x80.
     */
    private int rotate = 64;


    private int video;

    private int photo;

    private RockerView rockerLeft;
    private RockerView rockerRight;
    /**
     * Stays false until setRocker(true) is called. While it is false the sticks are never read,
     * and all four stick channels go out as 0x80.
     */
    private boolean isRocker;
    private LGControlHyBean bean = new LGControlHyBean();


    public LgHyControlConsumer(RockerView rockerLeft, RockerView rockerRight) {
        this.rockerLeft = rockerLeft;
        this.rockerRight = rockerRight;
    }


    @Override
    public void accept(Long aLong) throws Exception {

        byte[] buffer = new byte[17];
        buffer[0] = 0x68;
        buffer[1] = 0x01;
        // Byte 2 holds 13, which equals the number of payload bytes, 3 to 15.
        buffer[2] = 0x0D;
        if (bean != null) {
            initBean();
            byte[] cycleBytes = LGDataUtils.convertHyControl(bean);
            System.arraycopy(cycleBytes, 0, buffer, 3, cycleBytes.length);
        } else {
            LGControlHyBean lgControlBean = new LGControlHyBean();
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
        // XOR of bytes 1 to 15; the first header byte is left out.
        buffer[16] = (byte) (buffer[1] ^ buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6] ^ buffer[7] ^ buffer[8] ^ buffer[9] ^ buffer[10] ^ buffer[11] ^ buffer[12] ^ buffer[13] ^ buffer[14] ^ buffer[15]);

        MyApplication.getInstance().writeUDPCmd(buffer);
    }

    private void initBean() {
        if (isRocker) {
            // Unlike in LgControlConsumer, Y readings here are doubled without being inverted. All
            // three readings pass through the dead zone in getRockerValue.
            bean.rocker1 = getRockerValue(rockerRight.getXV() * 2f);
            bean.rocker2 = getRockerValue(rockerRight.getYV() * 2f);
            bean.rocker3 = getRockerValue(rockerLeft.getYV() * 2f);
            // Left X of 0 is sent as 0x80, and at rest (63, the middle of 0..127) it carries the
            // tracking turn, rotate * 2; any other reading is doubled, so 127 turns fully right.
            if (rockerLeft.getXV() == 0) {
                bean.rocker4 = -128;
            } else if (rockerLeft.getXV() == 63) {
                // The byte cast keeps only the low eight bits. So rotate 70 gives 140 and is
                // stored as -116, and rotate 64 gives 128 and is stored as -128.
                bean.rocker4 = (byte) (rotate * 2);
            } else {
                // A reading of 65 doubles to 130, falls in the dead zone and sends 0x80; 66 gives
                // 132 and is sent as 132.
                bean.rocker4 = getRockerValue(rockerLeft.getXV() * 2f);
            }

        } else {
            bean.rocker1 = 0x80;
            bean.rocker2 = 0x80;
            bean.rocker3 = 0x80;
            bean.rocker4 = 0x80;
        }

        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        // Some flag names differ: headlessValue goes to noHead, cancelValue to gpsMode, pointValue
        // to popublicFly, mearthCorrect to magCor and oneKeyBack to goHome.
        bean.speed = speedValue;
        bean.noHead = headlessValue;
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
        // ctrlPanel and display are always 0 in this packet, whatever setRocker holds. roll and
        // PTZ_H are never assigned, so they stay 0.
        bean.ctrlPanel = 0;
        bean.display = 0;
        //以下字段跟随测试使用
        bean.OpticalFlowOn = 0;
        bean.VisionFollow = 0;
        bean.Dis_valid = 0;
        bean.Distance = 0;
        bean.Box_x = 0;
        bean.Box_y = 0;

        bean.photo = photo;
        bean.video = video;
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

    public void setHeadlessValue(int headlessValue) {
        this.headlessValue = headlessValue;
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

    public void setPtz_v(int ptz_v) {
        this.ptz_v = ptz_v;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * Doubled readings strictly between 124 and 132 snap to 0x80, and all others are truncated to
     * int, so 62 gives 124 and is sent as 124.
     */
    private int getRockerValue(float value) {
        return 132f > value && value > 124f ? 0x80 : (int) value;
    }
}
