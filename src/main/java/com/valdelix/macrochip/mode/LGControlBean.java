/*
 * Plain holder for one tick of stick and switch values. LgControlConsumer refills it on each tick
 * and hands it to LGDataUtils.convertControl, whose bytes become the payload of a 13-byte UDP
 * packet.
 */
package com.valdelix.macrochip.mode;

/**
 * Lg手柄控制杆数据
 */

public class LGControlBean {

    /**
     * The four stick channels go out as 0x80 whenever the sticks are not being read.
     */
    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;
    public int leftRightTrim;
    public int upDownTrim;
    public int noHead;
    public int speed;
    public int gpsMode;
    public int autoTakeoff;
    public int goHome;
    public int magCor;
    public int lockUnlock;
    public int ctrlPanel;
    public int display;
    public int autoLand;
    public int popublicFly;
    public int levelCor;
    public int circleFly;
    public int followMe;
    public int roll;
    public int stop;
    public int PTZ_H;
    public int PTZ_V;
    public int photo;
    public int video;

}
