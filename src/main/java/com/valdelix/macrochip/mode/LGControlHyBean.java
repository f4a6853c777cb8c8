/*
 * Holds the same stick and switch fields as LGControlBean plus six vision-follow fields.
 * LgHyControlConsumer rewrites it on each tick before LGDataUtils.convertHyControl packs it into a
 * 17-byte UDP packet.
 */
package com.valdelix.macrochip.mode;

/**
 * LgHy手柄控制杆数据
 */

public class LGControlHyBean {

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

    /**
     * LgHyControlConsumer sets all six of these fields to 0 on every tick.
     */
    public int OpticalFlowOn;//使能视觉位置测量功能
    public int VisionFollow;//使能计算下视视觉跟随标志（Optical_Flow_ON置位之后该功能使能才有效）
    public int Dis_valid;//距离传感器有效标志
    public short Distance;//跟随目标距离
    public short Box_x;//目标盒子中心X坐标
    public short Box_y;//目标盒子中心Y坐标
}
