/*
 * Sends a stick-control packet over UDP about every 150 ms until cancel() stops it, reading both
 * RockerViews fresh on each pass. While unlocked, the four stick axes fill the channel slots.
 * While locked, every slot carries 1500, the midpoint of the 1000..2000 stick range.
 */
package com.valdelix.macrochip.sj.gps.pro.thread.bite;

import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.ByteUtils;

public class BiteControlThread extends Thread {

    private boolean isRun = true;
    private RockerView leftRocker;
    private RockerView rightRocker;

    private boolean isUnlock;

    public BiteControlThread(RockerView leftRocker, RockerView rightRocker) {
        this.leftRocker = leftRocker;
        this.rightRocker = rightRocker;
    }

    @Override
    public void run() {
        while (isRun) {
            // Two-byte form of 1500, rebuilt for each packet. It fills the two trailing slots when
            // unlocked and every slot when locked.
            byte[] ddValue = ByteUtils.getByte(1500);
            // Maps a stick reading onto 1000..2000. A reading of 1 gives 1003, 127 gives 1498 and
            // 255 gives 2000.
            int rightX = (int) (rightRocker.getXV() * 1000 / 255f + 1000);
            int leftX = (int) (leftRocker.getXV() * 1000 / 255f + 1000);
            int leftY = (int) (leftRocker.getYV() * 1000 / 255f + 1000);
            int rightY = (int) (rightRocker.getYV() * 1000 / 255f + 1000);
            // Layout: three fixed header bytes, then byte 3 as the payload length (12, covering
            // bytes 5..16), byte 4 as the command 0x6B, twelve payload bytes, and an XOR checksum
            // at byte 17.
            byte[] controlData = new byte[18];
            controlData[0] = 0x42;
            controlData[1] = 0x54;
            controlData[2] = 0x3C;
            controlData[3] = 12;
            controlData[4] = 0x6B;

            if (isUnlock) {
                // Channel order is right X, right Y, left X, left Y, each as the two bytes
                // ByteUtils.getByte returns.
                controlData[5] = ByteUtils.getByte(rightX)[0];
                controlData[6] = ByteUtils.getByte(rightX)[1];
                controlData[7] = ByteUtils.getByte(rightY)[0];
                controlData[8] = ByteUtils.getByte(rightY)[1];
                controlData[9] = ByteUtils.getByte(leftX)[0];
                controlData[10] = ByteUtils.getByte(leftX)[1];
                controlData[11] = ByteUtils.getByte(leftY)[0];
                controlData[12] = ByteUtils.getByte(leftY)[1];
                controlData[13] = ddValue[0];
                controlData[14] = ddValue[1];
                controlData[15] = ddValue[0];
                controlData[16] = ddValue[1];
            } else {
                controlData[5] = ddValue[0];
                controlData[6] = ddValue[1];
                controlData[7] = ddValue[0];
                controlData[8] = ddValue[1];
                controlData[9] = ddValue[0];
                controlData[10] = ddValue[1];
                controlData[11] = ddValue[0];
                controlData[12] = ddValue[1];
                controlData[13] = ddValue[0];
                controlData[14] = ddValue[1];
                controlData[15] = ddValue[0];
                controlData[16] = ddValue[1];
            }
            byte value = 0;
            // XOR from the length byte onward; byte 17 is still 0 at this point, so including it
            // leaves the result unchanged.
            for (int i = 3; i < controlData.length; i++) {
                value ^= controlData[i] & 0xff;
            }
            controlData[17] = value;

            MyApplication.getInstance().writeUDPCmd(controlData);
            // cancel() interrupts this sleep. The exception is printed, then the loop sees isRun
            // false and exits without sending again.
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }

    public boolean getRun(){
        return isRun;
    }

    /**
     * run() reads this once per packet, so a change shows up in the next packet.
     */
    public void setUnlock(boolean unlock) {
        isUnlock = unlock;
    }
}
