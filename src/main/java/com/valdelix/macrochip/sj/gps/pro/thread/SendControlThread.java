/*
 * Repeats a fourteen-byte control packet every 50 ms, about twenty per second, until cancel is
 * called. Each pass reads both rocker views afresh and folds in the flag and mode fields last set
 * through the setters, so a setter takes effect on the next packet. A packet is built on every
 * pass but written to the UDP link only while no settings or waypoint sending thread exists.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;

/**
 * 发送摇控器控制的消息
 */
public class SendControlThread extends Thread {
    /**
     * These flags are stored as ints and ORed into single bits, so values other than 0 or 1 spill
     * into neighbouring bits.
     */
    private int stopValue = 0;
    private int toFlyValue = 0;
    private int toLandValue = 0;
    private int goHome = 0;
    private int rotate = 0x40;
    private int surroundRadius = 15;
    private int surroundValue = 0;
    private int controlValue;
    private int unLockValue = 0;
    private int followValue = 0;

    private RockerView leftRv;
    private RockerView rightRv;
    private boolean isRun = true;

    public SendControlThread(RockerView leftRv, RockerView rightRv) {
        this.leftRv = leftRv;
        this.rightRv = rightRv;
    }

    @Override
    public void run() {
        while (isRun) {
            byte[] sendBuffer = new byte[14];
            sendBuffer[0] = (byte) 0x5A;
            sendBuffer[1] = (byte) 0x56;
            sendBuffer[2] = (byte) 0x0A;
            sendBuffer[3] = (byte) 0x02;
            sendBuffer[4] = 0;
            // Byte 4 packs toFly in bit 0, toLand in bit 1, goHome in bit 2 and stop in bit 7.
            sendBuffer[4] = (byte) (sendBuffer[4] | toFlyValue);
            sendBuffer[4] = (byte) (sendBuffer[4] | (toLandValue << 1));
            sendBuffer[4] = (byte) (sendBuffer[4] | (goHome << 2));
            sendBuffer[4] = (byte) (sendBuffer[4] | (stopValue << 7));
            // A stick value of exactly 0 is replaced by 127 for both Y axes and the right X axis.
            if (leftRv.getYV() == 0) {
                sendBuffer[5] = (byte) 127;
            } else {
                sendBuffer[5] = (byte) leftRv.getYV();
            }
            if (rightRv.getYV() == 0) {
                sendBuffer[6] = (byte) 127;
            } else {
                sendBuffer[6] = (byte) rightRv.getYV();
            }
            if (rightRv.getXV() == 0) {
                sendBuffer[7] = (byte) 127;
            } else {
                sendBuffer[7] = (byte) rightRv.getXV();
            }
            // The left X axis instead maps 0 to -128, and a reading of 127 to the rotate setting.
            if (leftRv.getXV() == 0) {
                sendBuffer[8] = (byte) -128;
            } else if (leftRv.getXV() == 127) {
                // rotate * 2 is truncated to a byte, so the default 0x40 gives 128, which is sent
                // as -128.
                sendBuffer[8] = (byte) (rotate * 2);
            } else {
                sendBuffer[8] = (byte) leftRv.getXV();
            }
            sendBuffer[9] = (byte) 32;
            sendBuffer[10] = (byte) 32;
            sendBuffer[11] = (byte) surroundRadius;
            sendBuffer[12] = 0;
            // Bit 0 of byte 12 is always set; surround goes in bit 1 and unlock in bit 7.
            controlValue = 1;
            sendBuffer[12] = (byte) (sendBuffer[12] | controlValue);
            sendBuffer[12] = (byte) (sendBuffer[12] | (surroundValue << 1));
            sendBuffer[12] = (byte) (sendBuffer[12] | (unLockValue << 7));
            byte check = (byte) 0x00;
            // The XOR of bytes 2 to 12 goes in byte 13.
            for (int i = 2; i < sendBuffer.length - 1; i++) {
                check ^= sendBuffer[i];
            }
            sendBuffer[13] = check;

            // While either other sender exists, this pass is skipped but the loop keeps running.
            if (SettingPopupWindow.sendSetThread == null && ControlActivity.sendPointThread == null){
                MyApplication.getInstance().writeUDPCmd(sendBuffer);
            }
            try {
                sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The interrupt ends the 50 ms sleep early; the exception is caught, and the loop then sees
     * isRun false and exits.
     */
    public void cancel() {
        isRun = false;
        interrupt();
    }

    public boolean getRun() {
        return isRun;
    }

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

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSurroundRadius(int surroundRadius) {
        this.surroundRadius = surroundRadius;
    }

    public void setSurroundValue(int surroundValue) {
        this.surroundValue = surroundValue;
    }

    public int getSurroundValue() {
        return surroundValue;
    }

    public void setUnLockValue(int unLockValue) {
        this.unLockValue = unLockValue;
    }

    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }
}
