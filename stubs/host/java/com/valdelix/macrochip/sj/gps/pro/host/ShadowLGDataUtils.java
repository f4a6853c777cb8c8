// Stand-in for the native library "LGDataUtils" (the HY flight controller's codec), which cannot
// load on the JVM: a Robolectric shadow that packs and unpacks the LG beans in the byte layout
// below, which the device stand-in mirrors. Multi-byte values are little-endian. Inbound methods
// get the whole 'X' frame (X cmd len payload xor); the payload starts at byte 3.
//
// convertHyControl (13 B): rocker1..4, leftRightTrim, upDownTrim, speed,
//   flags1 = noHead|gpsMode<<1|autoTakeoff<<2|goHome<<3|magCor<<4|lockUnlock<<5|autoLand<<6|levelCor<<7,
//   flags2 = circleFly|followMe<<1|roll<<2|stop<<3|photo<<4|video<<5|popublicFly<<6|OpticalFlowOn<<7,
//   PTZ_H, PTZ_V, ctrlPanel|display<<4, VisionFollow|Dis_valid<<1
// convertCycle (12 B): lon int32, lat int32, speed, altitude, radius, number
// convertFlyLine (12 B): lon int32, lat int32, number, altitude int16 (tenths), speed<<4|time
// converSetInfo (15 B): Limdistance int16, Limhigh int16, Weight, TransDist int16, MagDec,
//   Camera1..8 as bits, Resolution, 5 zero bytes
// plane state 00 (6 B): BatVal, GpsNum, Photo|Camera<<1|LowBat<<2|Takeoff<<3|AutoLand<<4|GpsFine<<5|modeGps<<6|Armed<<7,
//   FlyMode, AttitudeYaw int16 (degrees)
// GPS 02 (16 B): Altitude int16 (tenths + 1000), Velocity int16, Distance int16, Speed int16, lon int32, lat int32 (x1e7)
// waypoint ack 03 (1 B): PointNum
// settings ack 04 (13 B): Maxdistance int16, Maxhigh int16, Maxpoint, plane1..8
package com.valdelix.macrochip.sj.gps.pro.host;

import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGGetFlyLineBean;
import com.valdelix.macrochip.mode.LGGetSettingBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.LGSettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(LGDataUtils.class)
public class ShadowLGDataUtils {

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("LGDataUtils") is skipped
    }

    private static ByteBuffer out(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer in(byte[] frame) {
        return ByteBuffer.wrap(frame, 3, frame.length - 3).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int bits(int... values) {
        int b = 0;
        for (int i = 0; i < values.length; i++) {
            b |= (values[i] & 1) << i;
        }
        return b;
    }

    private static int bit(int flags, int i) {
        return (flags >> i) & 1;
    }

    @Implementation
    protected static byte[] convertHyControl(LGControlHyBean b) {
        return out(13).put((byte) b.rocker1).put((byte) b.rocker2).put((byte) b.rocker3).put((byte) b.rocker4)
                .put((byte) b.leftRightTrim).put((byte) b.upDownTrim).put((byte) b.speed)
                .put((byte) bits(b.noHead, b.gpsMode, b.autoTakeoff, b.goHome, b.magCor, b.lockUnlock, b.autoLand, b.levelCor))
                .put((byte) bits(b.circleFly, b.followMe, b.roll, b.stop, b.photo, b.video, b.popublicFly, b.OpticalFlowOn))
                .put((byte) b.PTZ_H).put((byte) b.PTZ_V).put((byte) (b.ctrlPanel | b.display << 4))
                .put((byte) bits(b.VisionFollow, b.Dis_valid)).array();
    }

    @Implementation
    protected static byte[] convertCycle(LGCycleBean b) {
        return out(12).putInt((int) b.CircleGpsLon).putInt((int) b.CircleGpsLat).put((byte) b.CircleSpeed)
                .put((byte) b.CircleAltitude).put((byte) b.CircleRadius).put((byte) b.CircleNumber).array();
    }

    @Implementation
    protected static byte[] convertFlyLine(LGFlyLineBean b) {
        return out(12).putInt((int) b.PointGpsLon).putInt((int) b.PointGpsLat).put((byte) b.PointNum)
                .putShort((short) b.PointAltitude).put((byte) (b.PointSpeed << 4 | b.PointTime & 0x0f)).array();
    }

    @Implementation
    protected static byte[] converSetInfo(LGSettingBean b) {
        return out(15).putShort(b.Limdistance).putShort(b.Limhigh).put((byte) b.Weight).putShort(b.TransDist)
                .put((byte) b.MagDec)
                .put((byte) bits(b.Camera1, b.Camera2, b.Camera3, b.Camera4, b.Camera5, b.Camera6, b.Camera7, b.Camera8))
                .put((byte) b.Resolution).array();
    }

    @Implementation
    protected static LGPlaneHyBean convertGetPlaneHyInfo(byte[] frame) {
        ByteBuffer p = in(frame);
        LGPlaneHyBean b = new LGPlaneHyBean();
        b.BatVal = p.get() & 0xff;
        b.GpsNum = p.get() & 0xff;
        int flags = p.get() & 0xff;
        b.Photo = bit(flags, 0);
        b.Camera = bit(flags, 1);
        b.LowBat = bit(flags, 2);
        b.Takeoff = bit(flags, 3);
        b.AutoLand = bit(flags, 4);
        b.GpsFine = bit(flags, 5);
        b.modeGps = bit(flags, 6);
        b.Armed = bit(flags, 7);
        b.FlyMode = p.get() & 0xff;
        b.AttitudeYaw = p.getShort();
        return b;
    }

    @Implementation
    protected static LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] frame) {
        ByteBuffer p = in(frame);
        LGPlaneGpsBean b = new LGPlaneGpsBean();
        b.Altitude = p.getShort();
        b.Velocity = p.getShort();
        b.Distance = p.getShort();
        b.Speed = p.getShort();
        b.AirplaneLon = p.getInt();
        b.AirplaneLat = p.getInt();
        return b;
    }

    @Implementation
    protected static LGGetFlyLineBean convertGetFlyLine(byte[] frame) {
        LGGetFlyLineBean b = new LGGetFlyLineBean();
        b.PointNum = in(frame).get() & 0xff;
        return b;
    }

    @Implementation
    protected static LGGetSettingBean converGetSetInfo(byte[] frame) {
        ByteBuffer p = in(frame);
        LGGetSettingBean b = new LGGetSettingBean();
        b.Maxdistance = p.getShort();
        b.Maxhigh = p.getShort();
        b.Maxpoint = p.get() & 0xff;
        b.plane1 = p.get();
        b.plane2 = p.get();
        b.plane3 = p.get();
        b.plane4 = p.get();
        b.plane5 = p.get();
        b.plane6 = p.get();
        b.plane7 = p.get();
        b.plane8 = p.get();
        return b;
    }
}
