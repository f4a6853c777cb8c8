/*
 * Holds the stream and device description of the connected device as global static state shared by
 * the whole app, along with the enums that describe it. On a new connection initConfigure resets
 * the identity fields, setPlayInfo fills chip maker, chip type, band and frame rate from a
 * received byte buffer, and setFrameResolution records the decoded frame size. The is* predicates
 * derive the device family from deviceType, deviceId, chipMaker, chipType and wifiRate, so they
 * only give useful answers after those fields are filled. setFirmwareVer combines firVersion with
 * deviceId or deviceType into firmwareVer, so firVersion and the device identity must be set
 * before it is called.
 */
package com.valdelix.baselibrary.model;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.Locale;

public class PlayInfo {
    /**
     * False at class load, but every initConfigure call sets it to true.
     */
    public static boolean mirror;
    //拉流类型，默认TCP
    public static TransportMode transportMode = TransportMode.TCP;
    //数据流格式，默认h264格式
    public static StreamType streamType = StreamType.H264;
    //设备类型
    public static DeviceType deviceType = DeviceType.NONE;
    //波段
    public static int bandId = 0;
    //分辨率ID
    public static int resolutionId = 0;
    //画面帧率
    public static int frameRate = 25;
    //画面帧宽
    public static int frameWidth;
    //画面帧高
    public static int frameHeight;
    //译码类型（软译/硬译）
    public static DecodeType decodeType = DecodeType.SOFT;
    //设备ID
    public static int deviceId = 0;//软件升级用
    public static int cameraIndex;//指定相机ID
    /**
     * True only for deviceId 59, 61, 63, 65 or 80; it reads deviceId alone, so it is false after
     * initConfigure resets deviceId to 0.
     */
    public static boolean isSubYuv() {
        return deviceId == 61 || deviceId == 63 || deviceId == 65|| deviceId == 59 || deviceId == 80;
    }

    public static SubCameraType subCameraType = SubCameraType.NO;//双路相机类型
    public static ScreenScaleType screenScaleType = ScreenScaleType.FULL;//手动调节画面比例
    public static ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
    public static int chipMaker;//芯片厂商
    public static int chipType;//芯片类型
    /**
     * is5G reports 5G whenever this is 1, whatever deviceType is; initConfigure does not reset it.
     */
    public static int wifiRate;//0 24g 1 5g
    public static double sdTotalSpace;
    public static double sdRemainSpace;
    public static DroneEnum droneEnum = DroneEnum.no_drone;      //飞行器型号
    public static String Sensor = ""; //视觉

    /**
     * True only for deviceId 71, 72, 99 or 100; like isSubYuv, it ignores deviceType and the chip
     * fields.
     */
    public static boolean isHisi() {
        return deviceId == 71 || deviceId == 72 || deviceId == 99 || deviceId == 100;
    }

    //GK芯片
    public static boolean isGK() {
        // chipMaker is filled from buffer[2] in setPlayInfo, which calls this right after storing
        // that byte to choose the frame rate.
        return chipMaker == 7;
    }

    //wifi固件版本号
    public static String firmwareVer;

    //模块固件版本号
    public static String firVersion = "";

    //国家代码
    public static String countryCode;

    //当前连接的wifiName
    public static String wifiName = "";

    /***************************************************连接信息*******************************************************/
    public static void initConfigure() {
        //****配置信息****
        deviceType = DeviceType.NONE;
        // Chip fields, wifiRate, frameRate, bandId and the transport settings are not reset here,
        // so is872, isMr100 and is5G can still match the previous device until setPlayInfo runs
        // again.
        deviceId = 0;
        resolutionId = 0;
        mirror = true;//每次连接飞机需要重置配置默认true
        cameraIndex = 0;//相机选择，默认0号相机
        subCameraType = SubCameraType.NO;//初始化的时候关闭双路相机画中画
        // With deviceId 0 and deviceType NONE, a later setFirmwareVer keeps this null until the
        // identity is set again.
        firmwareVer = null;
        firVersion = "";
        LogManager.getInstance().addDisplayLog("初始化配置信息");
    }

    /**
     * True for the three VGA2 types, for DeviceId ids 1 and 2, or for the chip pairs maker 3/type
     * 1 and maker 4/type 1 or 2; for example, chipMaker 4 with chipType 2 returns true even when
     * deviceType is NONE.
     */
    public static boolean is872() {
        return deviceType == DeviceType.VGA2 || deviceType == DeviceType.VGA2_872ET_320_320
                || deviceType == DeviceType.VGA2_872AT_640_640 || deviceId == DeviceId._872_720.getId() || deviceId == DeviceId._872_DOUBLE_CAMERA.getId()
                || (chipMaker == 3 && chipType == 1) || (chipMaker == 4 && (chipType == 1 || chipType == 2));
    }

    /**
     * True for any Mr100_* type, for deviceId 41, or for chipMaker 3 with chipType 2. That last
     * case is exactly isNewMr100, so isNewMr100 being true implies this is true, while maker 3
     * with type 1 counts as 872 instead.
     */
    public static boolean isMr100() {
        return deviceType == DeviceType.Mr100_ssv6x5x_2048_2048 || deviceType == DeviceType.Mr100_ssv6x5x_1920_1920
                || deviceType == DeviceType.Mr100_ssv6x5x_1920_1280 || deviceType == DeviceType.Mr100_ssv6x5x_4000_2048
                || deviceType == DeviceType.Mr100_ssv6x5x_4000_1920 || deviceType == DeviceType.Mr100_ssv6x5x_4000_1280
                || deviceType == DeviceType.Mr100_8801_2048_2048 || deviceType == DeviceType.Mr100_8801_1920_1920
                || deviceType == DeviceType.Mr100_8801_1920_1280 || deviceType == DeviceType.Mr100_8801_4000_2048
                || deviceType == DeviceType.Mr100_8801_4000_1920 || deviceType == DeviceType.Mr100_8801_4000_1280
                || deviceId == 41 || (chipType == 2 && chipMaker == 3);
    }

    /**
     * Judged from the chip fields only, so it can be true before deviceType or deviceId is known.
     */
    public static boolean isNewMr100() {
        return chipMaker == 3 && chipType == 2;
    }

    /**
     * True when wifiRate is 1 or deviceType is one of the listed types.
     * FH8626_ssv6x5x_24g_1920_1280 is absent while its 5g twin is listed, so the 24g type depends
     * on wifiRate alone.
     */
    public static boolean is5G() {
        return wifiRate == 1 || deviceType == DeviceType.HZ_5G_720_1
                || deviceType == DeviceType.HZ_5G_720_2 || deviceType == DeviceType.HZ_5G_1080_1
                || deviceType == DeviceType.HZ_5G_1080_2 || deviceType == DeviceType.UDP_2K
                || deviceType == DeviceType.UDP_4K || deviceType == DeviceType.RTSP_720
                || deviceType == DeviceType.RTSP_1080 || deviceType == DeviceType.UDP_2K_30
                || deviceType == DeviceType.UDP_2_7K || deviceType == DeviceType.HI2K
                || deviceType == DeviceType.HI4K || deviceType == DeviceType.FH8626_ssv6x5x_5g_1920_1280
                || deviceType == DeviceType.FH8856_8812cu_4000_1280;
    }

    //设置基带信息
    public static void setPlayInfo(byte[] buffer) {
        // Assigning a byte to an int sign-extends it, so 0x83 is stored as -125 here and in
        // chipType, while bandId and frameRate go through ObjectUtils.toInt instead. A non-GK chip
        // needs at least 9 bytes, or buffer[8] throws ArrayIndexOutOfBoundsException.
        chipMaker = buffer[2];//输出芯片厂商id
        chipType = buffer[3];//芯片类型
        bandId = ObjectUtils.toInt(buffer[4]);
        // chipMaker must be stored before this check. A GK chip never reads buffer[8], so a 5-byte
        // buffer is enough for it.
        if (isGK()) {
            frameRate = 25;//GK芯片固定25帧
        } else {
            frameRate = ObjectUtils.toInt(buffer[8]);
        }
    }

    //设置图像帧分辨率
    public static void setFrameResolution(int frameWidth, int frameHeight) {
        // The parameters shadow the static fields, hence the class qualifier. The size is stored
        // before logging so the string() dump shows the new values.
        PlayInfo.frameWidth = frameWidth;
        PlayInfo.frameHeight = frameHeight;
        LogUtils.i(PlayInfo.string());
        LogManager.getInstance().addLog(String.format(Locale.ENGLISH, "图传分辨率 = [frameWidth:%d,frameHeight:%d]", frameWidth, frameHeight));
    }

    /**
     * One-line dump for logs. It leaves out bandId, resolutionId, cameraIndex, subCameraType and
     * the SD and screen fields, and a null firmwareVer prints as the text null.
     */
    public static String string() {
        return "wifi device info = [" +
                "transportMode=" + transportMode +
                ",streamType:" + streamType +
                ",firmwareVer:" + firmwareVer +
                ",firVersion:" + firVersion +
                ",decodeType:" + decodeType +
                ",chipMaker:" + chipMaker +
                ",chipType:" + chipType +
                ",wifiRate:" + wifiRate +
                ",deviceId:" + deviceId +
                ",deviceType:" + deviceType +
                ",frameRate:" + frameRate +
                ",frameWidth:" + frameWidth +
                ",frameHeight:" + frameHeight +
                "]";
    }

    //设置固件升级版本
    public static void setFirmwareVer() {
        // Starting from the current value means NONE, the only deviceType without a case, leaves
        // firmwareVer unchanged.
        String firmware = firmwareVer;
        if (deviceId != 0) {
            // A nonzero deviceId takes priority over deviceType: firVersion "V2" with deviceId 13
            // gives "V2_13X".
            firmware = firVersion + "_" + deviceId + "X";
        } else {
            // With deviceId 0, each type adds a fixed suffix to firVersion, so UDP_1080 turns "V2"
            // into "V2_30" and YUV adds nothing. A null deviceType would throw
            // NullPointerException at this switch.
            switch (PlayInfo.deviceType) {
                case YUV:
                    firmware = firVersion;
                    break;
                case MJ_VGA:
                case VS_VGA:
                case VGA:
                    firmware = firVersion + "_10";
                    break;
                case VGA2:
                    firmware = firVersion + "_11";
                    break;
                case VGA2_872ET_320_320:
                    firmware = firVersion + "_1_01";
                    break;
                case VGA2_872AT_640_640:
                    firmware = firVersion + "_1_02";
                    break;
                case UDP_720:
                    firmware = firVersion + "_20";
                    break;
                case RTSP_720:
                    firmware = firVersion + "_21";
                    break;
                case HZ_5G_720_1:
                    firmware = firVersion + "_22";
                    break;
                case HZ_5G_720_2:
                    firmware = firVersion + "_23";
                    break;
                case YU_YAN_720:
                    firmware = firVersion + "_24";
                    break;
                case _720P:
                    firmware = firVersion + "_25";
                    break;
                case UDP_1080:
                    firmware = firVersion + "_30";
                    break;
                case RTSP_1080:
                    firmware = firVersion + "_33";
                    break;
                case I_1080:
                    firmware = firVersion + "_31";
                    break;
                case HZ_5G_1080_1:
                    firmware = firVersion + "_32";
                    break;
                case HZ_5G_1080_2:
                    firmware = firVersion + "_34";
                    break;
                case FH8626_ssv6x5x_24g_1920_1280:
                    firmware = firVersion + "_3_01";
                    break;
                case FH8626_ssv6x5x_5g_1920_1280:
                    firmware = firVersion + "_3_02";
                    break;
                case Mr100_ssv6x5x_1920_1920:
                    firmware = firVersion + "_3_03";
                    break;
                case Mr100_ssv6x5x_1920_1280:
                    firmware = firVersion + "_3_04";
                    break;
                case Mr100_8801_1920_1920:
                    firmware = firVersion + "_3_05";
                    break;
                case Mr100_8801_1920_1280:
                    firmware = firVersion + "_3_06";
                    break;
                case UDP_2K:
                    firmware = firVersion + "_40";
                    break;
                case UDP_2K_30:
                    firmware = firVersion + "_41";
                    break;
                case UDP_2_7K:
                    firmware = firVersion + "_42";
                    break;
                case HI2K:
                    firmware = firVersion + "_43";
                    break;
                case HI25K:
                    firmware = firVersion + "_44";
                    break;
                case Mr100_ssv6x5x_2048_2048:
                    firmware = firVersion + "_4_01";
                    break;
                case Mr100_8801_2048_2048:
                    firmware = firVersion + "_4_02";
                    break;
                case UDP_4K:
                    firmware = firVersion + "_50";
                    break;
                case HI4K:
                    firmware = firVersion + "_51";
                    break;
                case FH8856_8812cu_4000_1280:
                    firmware = firVersion + "_5_01";
                    break;
                case Mr100_ssv6x5x_4000_2048:
                    firmware = firVersion + "_5_02";
                    break;
                case Mr100_ssv6x5x_4000_1920:
                    firmware = firVersion + "_5_03";
                    break;
                case Mr100_ssv6x5x_4000_1280:
                    firmware = firVersion + "_5_04";
                    break;
                case Mr100_8801_4000_2048:
                    firmware = firVersion + "_5_05";
                    break;
                case Mr100_8801_4000_1920:
                    firmware = firVersion + "_5_06";
                    break;
                case Mr100_8801_4000_1280:
                    firmware = firVersion + "_5_07";
                    break;
            }
        }
        // Both branches rebuild the value from firVersion rather than the old firmwareVer, so
        // repeated calls with unchanged inputs give the same string.
        PlayInfo.firmwareVer = firmware;
        LogManager.getInstance().addLog(PlayInfo.firmwareVer);
    }

    /**
     * Decoder choices with fixed ids 0 to 2, read through getId; there is no lookup from an id
     * back to a constant.
     */
    public enum Decoder {
        FF_H264(0),
        FF_H265(1),
        HISI_H265(2);

        private final int id;

        Decoder(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum TransportMode {
        UDP,
        TCP,
        RTSP
    }

    /**
     * Each format carries a code from 1 to 5, read through getType; the streamType field defaults
     * to H264, code 2.
     */
    public enum StreamType {
        H264_VGA(1),
        H264(2),
        JPEG(3),
        H265(4),
        YUV(5);

        private final int type;

        StreamType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The device models that the predicates and setFirmwareVer switch on; NONE is the reset value.
     * A new constant needs a case in setFirmwareVer and, where it applies, a place in is872,
     * isMr100 or is5G.
     */
    public enum DeviceType {
        NONE,
        YUV,
        MJ_VGA,
        VS_VGA,
        VGA,
        VGA2,
        VGA2_872ET_320_320,
        VGA2_872AT_640_640,
        YU_YAN_720,
        UDP_720,
        HZ_5G_720_1,
        HZ_5G_720_2,
        UDP_1080,
        HZ_5G_1080_1,
        HZ_5G_1080_2,
        UDP_2K,
        UDP_4K,
        RTSP_720,
        _720P,
        RTSP_1080,
        I_1080,
        UDP_2K_30,
        UDP_2_7K,
        HI2K,
        HI25K,
        HI4K,
        FH8626_ssv6x5x_24g_1920_1280,
        FH8626_ssv6x5x_5g_1920_1280,
        FH8856_8812cu_4000_1280,
        Mr100_ssv6x5x_2048_2048,
        Mr100_ssv6x5x_1920_1920,
        Mr100_ssv6x5x_1920_1280,
        Mr100_ssv6x5x_4000_2048,
        Mr100_ssv6x5x_4000_1920,
        Mr100_ssv6x5x_4000_1280,
        Mr100_8801_2048_2048,
        Mr100_8801_1920_1920,
        Mr100_8801_1920_1280,
        Mr100_8801_4000_2048,
        Mr100_8801_4000_1920,
        Mr100_8801_4000_1280;

        DeviceType() {

        }
    }

    public enum DecodeType {
        SOFT,
        HARD,
        NO_DECODE
    }

    //双路相机的类型枚举
    public enum SubCameraType {
        NO(0),//无
        UDP_SINGLE(1),//UDP传输(单一视图，可切换)
        TCP_MULTIPLE(2),//TCP传输(多视图)
        UDP_MULTIPLE(3);//UDP传输(多视图)

        private final int type;

        SubCameraType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear search by int code over values(). An unknown code such as 5 returns null, so
         * callers must check the result. This overloads the built-in valueOf(String), which throws
         * instead of returning null.
         */
        public static SubCameraType valueOf(int type) {
            for (SubCameraType scaleType : SubCameraType.values()) {
                if (scaleType.type == type) {
                    return scaleType;
                }
            }
            return null;
        }
    }

    /**
     * Band constants with fixed ids read through getId; setPlayInfo stores the raw bandId and does
     * not map it to a Band.
     */
    public enum Band {
        QZ_24G_1(1),
        NFGG_24G_2(2),
        QZ_58G_200(200),
        NFGG_58G_201(201),
        _8822CS_58G_202(202);

        private int id;

        Band(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Named ids compared against the deviceId field. is872 uses ids 1 and 2 through getId, while
     * isSubYuv, isHisi and isMr100 compare raw numbers instead.
     */
    public enum DeviceId {
        _872_720(1),
        _872_DOUBLE_CAMERA(2),
        MR100_5G_8822CS_4K(10),
        _8626_5G_8801_8603_1080P(13);

        private int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
