/*
 * Identifies the connected camera from its first reply and stores what it learns in the static
 * PlayInfo fields, then runs two short repeating schedules that query device details and push the
 * system time. processDeviceType classifies the device once, either from a binary header with two
 * fixed leading bytes or by matching the reply as hex text against known prefixes and exact
 * strings, then notifies the listener and starts both schedules. processDeviceInfo parses the
 * later replies, updates PlayInfo, and stops the time schedule when the device acknowledges it.
 * Both schedulers and their counters are guarded by this instance's monitor. Each task stops
 * itself after a fixed number of runs, and closeTask stops both early.
 */
package com.valdelix.baselibrary.connect.manager;

import android.text.TextUtils;

import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.hisi.HisiReceiveDataHandle;
import com.valdelix.baselibrary.hisi.SendDataManager;
import com.valdelix.baselibrary.listeners.OnNewDeviceListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Apart from the link kind and the two schedules, this class keeps no device state; everything
 * learned about the device goes into PlayInfo's static fields.
 */
public class DeviceInfoManager {

    /**
     * A null or shut-down scheduler means the task is not running, and that is the test every
     * start path uses before creating a new one.
     */
    private ScheduledExecutorService mDeviceInfoService;
    private ScheduledExecutorService mDeviceTimeService;
    /**
     * Counts runs of deviceInfoTask since its last start; reaching 5 stops it, so the info queries
     * go out five times.
     */
    private int mDevInfoCounter = 0;
    /**
     * Counts runs of deviceTimeTask; reaching 20 stops it, unless a time acknowledgement handled
     * in processDeviceInfo stops it first.
     */
    private int mDevTimeCounter = 0;
    /**
     * This value is passed to the listener when a new device is found; it stays WIFI until
     * setExternalDevType changes it.
     */
    private ExternalDevType mExternalDevType = ExternalDevType.WIFI;

    /**
     * A device counts as known once a type has been matched or a nonzero id has been read from the
     * new-style header; processDeviceType uses the same test to decide whether to run.
     */
    public boolean hasDevice() {
        return PlayInfo.deviceType != PlayInfo.DeviceType.NONE || PlayInfo.deviceId != 0;
    }

    public ExternalDevType getExternalDevType() {
        return mExternalDevType;
    }

    public boolean isUsbConnection() {
        return getExternalDevType() == ExternalDevType.USB;
    }

    public boolean isWifiConnection() {
        return getExternalDevType() == ExternalDevType.WIFI;
    }

    public void setExternalDevType(ExternalDevType externalDevType) {
        this.mExternalDevType = externalDevType;
    }

    /**
     * Classifies only while no device is known, so any reply after the first successful match is
     * ignored until deviceType and deviceId are cleared.
     */
    public void processDeviceType(byte[] bytes, OnNewDeviceListener onNewDeviceListener) {
        try {
            if (PlayInfo.deviceType != PlayInfo.DeviceType.NONE || PlayInfo.deviceId != 0)
                return;

            String hexStr = ObjectUtils.bytesToHexString(bytes);
            // An empty hex string leaves PlayInfo untouched and makes no listener call.
            if (TextUtils.isEmpty(hexStr))
                return;

            // This runs before any branch writes PlayInfo, so the values set by the matched branch
            // below override whatever it sets.
            PlayInfo.initConfigure();

            // The new-style header needs at least 11 bytes and is read by position in
            // initNewDeviceType; initResolution must run after it because it reads the
            // resolutionId that method stores.
            if (bytes.length >= 11 && bytes[0] == (byte) 0xAA && bytes[1] == (byte) 0xFF) {
                initNewDeviceType(bytes);
                initResolution();//新的wifi方案，分辨率是socket获取到的
                LogManager.getInstance().addLog("新的WiFi版型解析:" + hexStr);
                LogUtils.i("新的WiFi版型解析:" + hexStr);
            } else if (hexStr.startsWith("797576")) {//yuv
                PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
                PlayInfo.streamType = PlayInfo.StreamType.YUV;
                PlayInfo.deviceType = PlayInfo.DeviceType.YUV;
                PlayInfo.frameRate = 25;
            } else if (hexStr.startsWith("4d4a564741") || hexStr.startsWith("5653564741")) {//MJPEG
                if (hexStr.startsWith("4d4a564741")) {
                    PlayInfo.deviceType = PlayInfo.DeviceType.MJ_VGA;
                } else {
                    PlayInfo.deviceType = PlayInfo.DeviceType.VS_VGA;
                }
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
                PlayInfo.firmwareVer = "not support";
            } else if (hexStr.startsWith("56474132")) {//VGA2
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA2;
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
            } else if (hexStr.startsWith("38373245545f3332305f333230")) {
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA2_872ET_320_320;
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
            } else if (hexStr.startsWith("38373241545f3634305f363430")) {
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA2_872AT_640_640;
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
            } else if (hexStr.startsWith("564741")) {//AVC
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                PlayInfo.streamType = PlayInfo.StreamType.H264_VGA;
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA;
            } else if (checkOldDeviceType(hexStr)) {
                initOldDeviceType(hexStr);
                PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
                PlayInfo.streamType = PlayInfo.StreamType.H264;
            } else if (hexStr.startsWith("5254535037323050") || hexStr.equals("3732305000")) {//PlayInfo.DeviceType._720P 和 PlayInfo.DeviceType.RTSP_720 都是720
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
                PlayInfo.streamType = PlayInfo.StreamType.H264;
                PlayInfo.frameRate = 25;
                // The exact string selects _720P and the longer prefix selects RTSP_720; both get
                // the same transport, stream type and frame rate.
                if (hexStr.equals("3732305000")) {
                    PlayInfo.deviceType = PlayInfo.DeviceType._720P;
                } else {
                    PlayInfo.deviceType = PlayInfo.DeviceType.RTSP_720;
                }
            } else if (hexStr.startsWith("525453503130383050")) {
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
                PlayInfo.streamType = PlayInfo.StreamType.H264;
                PlayInfo.deviceType = PlayInfo.DeviceType.RTSP_1080;
                PlayInfo.frameRate = 25;
            }
            // Reaching this check with a known device means this call has just identified it,
            // because the entry check returns early otherwise; the listener must be non-null here,
            // or the call throws, is logged below, and neither schedule starts.
            if (PlayInfo.deviceType != PlayInfo.DeviceType.NONE || PlayInfo.deviceId != 0) {
                LogUtils.d("已获取到设备信息", PlayInfo.deviceId, PlayInfo.deviceType);
                onNewDeviceListener.onNewDevice(mExternalDevType);
                if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {//jpeg才需要心跳
                    onNewDeviceListener.onStartHeartbeat();
                }
                // Each schedule starts only if it is not already running, under the same monitor
                // the tasks use to count and close themselves, so a task shutting down cannot
                // interleave with a new start; the first run comes 10 ms after the start.
                synchronized (this) {
                    if (mDeviceInfoService == null || mDeviceInfoService.isShutdown()) {
                        // The counter resets with each new scheduler, so every fresh start gets
                        // the full number of runs.
                        mDevInfoCounter = 0;
                        mDeviceInfoService = Executors.newSingleThreadScheduledExecutor();
                        mDeviceInfoService.scheduleAtFixedRate(deviceInfoTask, 10, 300, TimeUnit.MILLISECONDS);// 每间隔300毫秒执行一次
                    }

                    if (mDeviceTimeService == null || mDeviceTimeService.isShutdown()) {
                        mDevTimeCounter = 0;
                        mDeviceTimeService = Executors.newSingleThreadScheduledExecutor();
                        mDeviceTimeService.scheduleAtFixedRate(deviceTimeTask, 10, 300, TimeUnit.MILLISECONDS);// 每间隔300毫秒执行一次
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed reply, is logged and swallowed, so PlayInfo may
            // be left partly written by the branch that was running.
            LogUtils.e("processDeviceType Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Restarts only the time schedule, for up to twenty more sends; if it is already running this
     * does nothing, so repeated calls never add runs.
     */
    public synchronized void sendDeviceTime() {
        if (mDeviceTimeService == null || mDeviceTimeService.isShutdown()) {
            mDevTimeCounter = 0;
            mDeviceTimeService = Executors.newSingleThreadScheduledExecutor();
            mDeviceTimeService.scheduleAtFixedRate(deviceTimeTask, 10, 300, TimeUnit.MILLISECONDS);// 每间隔300毫秒执行一次
        }
    }

    /**
     * shutdown lets a run already in progress finish but starts no new ones; clearing the field
     * lets the next start check create a new scheduler, and a second call finds null and does
     * nothing.
     */
    private synchronized void closeDevInfoTask() {
        if (mDeviceInfoService != null) {
            mDevInfoCounter = 0;
            mDeviceInfoService.shutdown();
            mDeviceInfoService = null;
            LogUtils.d("closeDevInfoTask");
        }
    }

    private synchronized void closeDeviceTimeTask() {
        if (mDeviceTimeService != null) {
            mDevTimeCounter = 0;
            mDeviceTimeService.shutdown();
            mDeviceTimeService = null;
            LogUtils.d("closeDeviceTimeTask");
        }
    }

    /**
     * Stops both schedules; sendDeviceTime can restart the time schedule, while processDeviceType
     * restarts both only when it identifies a device.
     */
    public void closeTask() {
        closeDeviceTimeTask();
        closeDevInfoTask();
    }

    /**
     * Each run sends the info queries whose replies come back through processDeviceInfo; Hisi
     * devices also get the sensor and record-resolution queries.
     */
    private final Runnable deviceInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                WifiCommandHelper.getVersion();
                WifiCommandHelper.getWifiCode();
                WifiCommandHelper.getCountryCode();
                WifiCommandHelper.getVideoOrientation();
                if (PlayInfo.isHisi()) {
                    HisiCommandHelper.getSensor();
                    HisiCommandHelper.getRecordResolution();
                }
                LogUtils.i("请求设备信息 : " + mDevInfoCounter);
                // The counter changes under the manager's monitor, and closeDevInfoTask takes that
                // same monitor again, which Java allows for the thread that already holds it. For
                // example, runs at 10, 310, 610, 910 and 1210 ms bring the counter to 5 and shut
                // the scheduler down.
                synchronized (DeviceInfoManager.this) {
                    mDevInfoCounter++;
                    if (mDevInfoCounter >= 5)
                        closeDevInfoTask();
                }
            } catch (Exception e) {
                // A failure before the counter update skips that update, so failed runs do not
                // count toward the limit and the schedule keeps going.
                LogUtils.e("deviceInfoTask : " + e.getMessage());
            }
        }
    };

    /**
     * Each run sends the current time: Hisi devices use their own command, and all others, GK
     * included, use the UDP command.
     */
    private final Runnable deviceTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (PlayInfo.isHisi()) {
                    HisiCommandHelper.sendSystemTime();
                } else if (PlayInfo.isGK()) {
                    WifiCommandHelper.udpSendTime();
                } else {
                    WifiCommandHelper.udpSendTime();
                }
                LogUtils.i("设置系统时间 : " + mDevTimeCounter);

                // Without an acknowledgement the 20th and last run comes about 5.7 s after the
                // start (10 + 19 × 300 ms).
                synchronized (DeviceInfoManager.this) {
                    mDevTimeCounter++;
                    if (mDevTimeCounter >= 20)
                        closeDeviceTimeTask();
                }
            } catch (Exception e) {
                // As in the info task, an exception skips the counter update, so the failed run
                // does not count.
                LogUtils.e("deviceTimeTask : " + e.getMessage());
            }
        }
    };

    /**
     * Dispatches one reply by its leading bytes, and the first matching branch wins; replies to
     * both tasks' commands arrive here, and each branch updates one part of PlayInfo.
     */
    public void processDeviceInfo(byte[] bytes) {
        try {
            // A version reply is recognized by fixed bytes at positions 0 and 2 and a length above
            // 3.
            if (bytes.length > 3 && bytes[0] == (byte) 0x56 && bytes[2] == (byte) 0x2e) {
                PlayInfo.firVersion = ObjectUtils.bytesToString(bytes);
                LogUtils.d("版本号", PlayInfo.firVersion);
                // The firmware fields and the device summary are logged before the emptiness
                // check, so an empty version is still logged; only the transport adjustments below
                // need a version.
                PlayInfo.setFirmwareVer();
                // 打印设备信息
                LogUtils.i(PlayInfo.string());
                LogManager.getInstance().addLog(PlayInfo.string());

                if (TextUtils.isEmpty(PlayInfo.firVersion)) return;

                // The version comparison is numeric per component, not lexicographic.
                // For example, "V2.1.10" compares above "V2.1.9", and "V10.0.0" compares above
                // "V3.0.0".
                if (compareVersion("V2.1.9", PlayInfo.firVersion) > 0 && (PlayInfo.DeviceType.UDP_720 == PlayInfo.deviceType))//720P
                    PlayInfo.transportMode = PlayInfo.TransportMode.UDP;

                // Only a VGA device reporting a version at or above "V3.0.0", by the same
                // ordering, is switched to TCP.
                if (compareVersion("V3.0.0", PlayInfo.firVersion) <= 0 && (PlayInfo.deviceType == PlayInfo.DeviceType.VGA))
                    PlayInfo.transportMode = PlayInfo.TransportMode.TCP;

            } else if (bytes.length >= 4 && bytes[0] == (byte) 0x63 && bytes[1] == (byte) 0x75 && bytes[2] == (byte) 0x72 && bytes[3] == (byte) 0x20) {
                // Removes the label text and every newline, and keeps the rest of the reply as the
                // country code.
                PlayInfo.countryCode = ObjectUtils.bytesToString(bytes).replace("cur dist_code=", "").replace("\n", "");
                LogUtils.d("国家码", PlayInfo.countryCode);
            } else if (bytes.length >= 3 && bytes[0] == (byte) 0x64 && bytes[1] == (byte) 0x72 && bytes[2] == (byte) 0x6f) {
                PlayInfo.droneEnum = DroneEnum.valueByString(ObjectUtils.bytesToString(bytes).replace("\n", ""));
                LogUtils.d("跟随码", PlayInfo.droneEnum);
            } else if (bytes.length >= 7 && bytes[0] == (byte) 0x6d && bytes[1] == (byte) 0x69 && bytes[2] == (byte) 0x72) {//mir 画面翻转，第8个字节为'1'时翻转
                PlayInfo.mirror = bytes[7] == (byte) 0x31;
                LogUtils.d("翻转 1", PlayInfo.mirror);
            } else if (bytes.length >= 3 && bytes[0] == (byte) 0x6f && bytes[1] == (byte) 0x6b) {
                // Each state has three accepted encodings; any other third byte leaves mirror
                // unchanged but still logs its current value.
                if (bytes[2] == (byte) 0x01 || bytes[2] == (byte) 0x31 || (bytes[2] == (byte) 0x1e && bytes[3] == (byte) 0x0a)) {//正常
                    PlayInfo.mirror = false;
                } else if (bytes[2] == (byte) 0x02 || bytes[2] == (byte) 0x32 || (bytes[2] == (byte) 0x1f && bytes[3] == (byte) 0x0a)) {//翻转
                    PlayInfo.mirror = true;
                }
                LogUtils.d("翻转 2", PlayInfo.mirror);
            } else if (bytes.length >= 2 && bytes[0] == (byte) 0x0b) {
                // The second byte is the lens index. The stream type changes only for devices
                // whose sub camera is YUV: lens 0 goes back to H264 and lens 1 to YUV, while any
                // other index updates only cameraIndex.
                PlayInfo.cameraIndex = ObjectUtils.toInt(bytes[1]);
                LogUtils.d("udp切换到镜头 主=0 副=1", PlayInfo.cameraIndex);
                if (PlayInfo.cameraIndex == 0 && PlayInfo.isSubYuv()) {
                    PlayInfo.streamType = PlayInfo.StreamType.H264;
                } else if (PlayInfo.cameraIndex == 1 && PlayInfo.isSubYuv()) {
                    PlayInfo.streamType = PlayInfo.StreamType.YUV;
                }
            } else if (bytes.length >= 3 && bytes[0] == (byte) 0x74 && bytes[1] == (byte) 0x69 && bytes[2] == (byte) 0x6d) {//time
                LogUtils.d("设置时间成功");
                // The device has acknowledged the time, so the time schedule stops before using
                // all 20 of its runs.
                closeDeviceTimeTask();
            } else if (WifiCommandHelper.checkFF5354(bytes)) {

                // Bytes 3 to 5 select the sub-reply: the two triples below report the active lens,
                // and a byte 3 of 0x57 carries the Wi-Fi name.
                if (bytes[3] == (byte) 0x33 && bytes[4] == (byte) 0x16 && bytes[5] == (byte) 0x0) {
                    PlayInfo.cameraIndex = 0;//主镜
                    LogUtils.d("当前主镜头");
                } else if (bytes[3] == (byte) 0x33 && bytes[4] == (byte) 0x16 && bytes[5] == (byte) 0x1) {
                    PlayInfo.cameraIndex = 1;//副镜
                    LogUtils.d("当前副镜头");
                } else if (bytes[3] == (byte) 0x57) {
                    // Byte 4 is read unsigned (0 to 255), and the name is that value minus one
                    // bytes long, starting at offset 5; for example, a byte 4 of 7 copies 6 bytes
                    // from positions 5 to 10.
                    byte[] b = new byte[(bytes[4] & 0xff) - 1];
                    System.arraycopy(bytes, 5, b, 0, b.length);
                    PlayInfo.wifiName = ObjectUtils.bytesToString(b);
                    LogUtils.d("Wi-Fi名称 = " + PlayInfo.wifiName);
                }
            } else if (WifiCommandHelper.checkFF3519(bytes)) {
                // A 0xff in byte 5 marks a failed command: it is logged for display and nothing
                // else happens, while any other reply is first handed to SendDataManager and then
                // checked by function id.
                if (bytes.length >= 6 && bytes[5] == (byte) 0xff) {
                    LogManager.getInstance().addDisplayLog("FF3519 执行指令异常 = " + ObjectUtils.bytesToHexString(bytes));
                    return;
                } else {
                    SendDataManager.getInstance().processMessage(bytes);
                }

                // The function id in byte 4 selects the action: 3 acknowledges the time, 2 carries
                // the sensor text from byte 5 to the end, and 31 carries a record-resolution code
                // in byte 5.
                int functionId = ObjectUtils.toInt(bytes[4]);
                if (functionId == 3) {
                    LogUtils.d("设置时间成功");
                    closeDeviceTimeTask();
                } else if (functionId == 2) {
                    // No charset is given, so the platform default decodes the text; a 12-byte
                    // reply yields a 7-byte sensor string from positions 5 to 11.
                    PlayInfo.Sensor = new String(bytes, 5, bytes.length - 5);
                    LogManager.getInstance().addDisplayLog("hisi sensor = " + PlayInfo.Sensor);
                } else if (functionId == 31) {//录制时的分辨率
                    byte resolutionByte = bytes[5];
                    LogManager.getInstance().addDisplayLog("hisi resolutionId = " + resolutionByte);
                    HisiReceiveDataHandle.getInstance().onRecordResolution(resolutionByte);
                }
            }
        } catch (Exception e) {
            LogUtils.e("processDeviceInfo Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Compares the runs of digits of both strings in order and ignores every other character,
     * returning a value whose sign gives the order, not its size. Numbers are compared by length
     * and then by text, so long runs cannot overflow. If one string runs out of numbers first, the
     * one that still has numbers is larger; for example, "V2.1" against "V2.1.0" returns -1, and
     * two strings with no digits compare as 0.
     */
    private static int compareVersion(String a, String b) {
        Matcher ma = Pattern.compile("\\d+").matcher(a);
        Matcher mb = Pattern.compile("\\d+").matcher(b);
        while (true) {
            boolean ha = ma.find();
            boolean hb = mb.find();
            if (!ha || !hb)
                return ha ? 1 : (hb ? -1 : 0);
            // The lookahead keeps the last digit, so "000" becomes "0" and not an empty string,
            // and "007" becomes "7".
            String sa = ma.group().replaceFirst("^0+(?=.)", "");
            String sb = mb.group().replaceFirst("^0+(?=.)", "");
            // Without leading zeros, a longer run is the larger number and equal lengths compare
            // correctly as text; for example, "12" against "9" gives 1 from the length difference,
            // and "12" against "19" gives a negative result from compareTo.
            int c = sa.length() != sb.length() ? sa.length() - sb.length() : sa.compareTo(sb);
            if (c != 0)
                return c;
        }
    }

    /**
     * Reads the new-style header by fixed positions: setPlayInfo fills the chip and band fields,
     * byte 7 picks the transport, and byte 5 holds the resolution id. The device id sits in bytes
     * 9 and 10 for an 11-byte header, or in bytes 11 and 12 for a longer one, where byte 9 holds
     * the sub camera type instead.
     */
    private void initNewDeviceType(byte[] bytes) {
        try {
            PlayInfo.setPlayInfo(bytes);
            // Only chip makers 3 and 4 with the listed chip types switch to JPEG; all other
            // combinations keep the stream type already in PlayInfo.
            switch (PlayInfo.chipMaker) {
                case 3:
                    if (PlayInfo.chipType == 1) {
                        PlayInfo.streamType = PlayInfo.StreamType.JPEG;
                    }
                    break;
                case 4:
                    if (PlayInfo.chipType == 1 || PlayInfo.chipType == 2) {
                        PlayInfo.streamType = PlayInfo.StreamType.JPEG;
                    }
                    break;
            }
            if (PlayInfo.bandId >= 200) {
                PlayInfo.wifiRate = 1;
                WifiCommandHelper.getCountryCode();//发送命令获取国家码
            } else {
                PlayInfo.wifiRate = 0;
            }

            // Values other than 1, 2 or 3 leave the transport mode unchanged.
            if (bytes[7] == 1) {//UDP
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
            } else if (bytes[7] == 2) {//TCP
                PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
            } else if (bytes[7] == 3) {//RTSP
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
            }

            if (bytes.length == 11) {
                PlayInfo.deviceId = ObjectUtils.byte2ToShort(new byte[]{bytes[9], bytes[10]});
            } else {
                PlayInfo.subCameraType = PlayInfo.SubCameraType.valueOf(bytes[9]);
                PlayInfo.deviceId = ObjectUtils.byte2ToShort(new byte[]{bytes[11], bytes[12]});
            }
            // For these two sub camera types the current lens index is requested right away; the
            // reply is not awaited here.
            if (PlayInfo.subCameraType == PlayInfo.SubCameraType.UDP_SINGLE || PlayInfo.subCameraType == PlayInfo.SubCameraType.TCP_MULTIPLE) {
                WifiCommandHelper.getCameraIndex();
            }
            // These overrides run after the chip-maker choice and so win over it; ids 59 and 61
            // force H264 even on Hisi or GK devices, because that check comes last.
            if (PlayInfo.deviceId == 58 || PlayInfo.isHisi() || PlayInfo.isGK()) {
                PlayInfo.streamType = PlayInfo.StreamType.H265;
            }
            if (PlayInfo.deviceId == 59 || PlayInfo.deviceId == 61) {
                PlayInfo.streamType = PlayInfo.StreamType.H264;
            }

            // Stored last; initResolution, which runs right after this method, turns it into a
            // frame size.
            PlayInfo.resolutionId = ObjectUtils.toInt(bytes[5]);

        } catch (Exception e) {
            LogUtils.e("initNewDeviceType Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Maps resolutionId to a frame size; an id not listed, such as 0 or 12, leaves frameWidth and
     * frameHeight as they were.
     */
    private void initResolution() {
        switch (PlayInfo.resolutionId) {
            case 1://320*240
                PlayInfo.frameWidth = 320;
                PlayInfo.frameHeight = 240;
                break;
            case 10://640*360
                PlayInfo.frameWidth = 640;
                PlayInfo.frameHeight = 360;
                break;
            case 11://640*480
                PlayInfo.frameWidth = 640;
                PlayInfo.frameHeight = 480;
                break;
            case 20://1280*720
                PlayInfo.frameWidth = 1280;
                PlayInfo.frameHeight = 720;
                break;
            case 21://1024*576
                PlayInfo.frameWidth = 1024;
                PlayInfo.frameHeight = 576;
                break;
            case 30://1920*1080
                PlayInfo.frameWidth = 1920;
                PlayInfo.frameHeight = 1080;
                break;
            case 31://1632*928
                PlayInfo.frameWidth = 1632;
                PlayInfo.frameHeight = 928;
                break;
            case 40://2048*1152
                PlayInfo.frameWidth = 2048;
                PlayInfo.frameHeight = 1152;
                break;
            case 41://2592*1520
                PlayInfo.frameWidth = 2592;
                PlayInfo.frameHeight = 1520;
                break;
            case 42://2560*1440
                PlayInfo.frameWidth = 2560;
                PlayInfo.frameHeight = 1440;
                break;
            case 43:
                PlayInfo.frameWidth = 2592;
                PlayInfo.frameHeight = 1952;
                break;
            case 44:
                PlayInfo.frameWidth = 2976;
                PlayInfo.frameHeight = 1680;
                break;
            case 50://3840*2160
                PlayInfo.frameWidth = 3840;
                PlayInfo.frameHeight = 2160;
                break;
            case 60://4000*3000
                PlayInfo.frameWidth = 4000;
                PlayInfo.frameHeight = 3000;
                break;
        }
    }

    /**
     * This exact-match list must stay in step with the cases of initOldDeviceType: a string
     * accepted here but missing there would still get TCP and H264 from the caller but no device
     * type or frame rate from that switch.
     */
    private boolean checkOldDeviceType(String hexStr) {
        return hexStr.equals("55445037323050") || hexStr.equals("373230502d3567") || hexStr.equals("373230502d3547") || hexStr.equals("3130383050")
                || hexStr.equals("31303830502d3567") || hexStr.equals("554450324b") || hexStr.equals("554450344b")
                || hexStr.equals("31303830502d49") || hexStr.equals("554450324b2d3330") || hexStr.equals("55445032374b") || hexStr.equals("4849344b")
                || hexStr.equals("4849324b") || hexStr.equals("484932354b") || hexStr.equals("4648383632365f737376367835785f3234675f313932305f31323830")
                || hexStr.equals("4648383632365f737376367835785f35675f313932305f31323830") || hexStr.equals("383835365f3838313263755f343030305f31323830")
                || hexStr.equals("4d723130305f737376367835785f313932305f31393230") || hexStr.equals("4d723130305f737376367835785f313932305f31323830")
                || hexStr.equals("4d723130305f737376367835785f343030305f31393230") || hexStr.equals("4d723130305f737376367835785f343030305f31323830")
                || hexStr.equals("4d723130305f737376367835785f323034385f32303438") || hexStr.equals("4d723130305f737376367835785f343030305f32303438")
                || hexStr.equals("4d723130305f383830315f323034385f32303438") || hexStr.equals("4d723130305f383830315f343030305f32303438")
                || hexStr.equals("4d723130305f383830315f313932305f31393230") || hexStr.equals("4d723130305f383830315f313932305f31323830")
                || hexStr.equals("4d723130305f383830315f343030305f31393230") || hexStr.equals("4d723130305f383830315f343030305f31323830")
                || hexStr.equals("31303830502d3547");
    }

    /**
     * Sets the device type and usually the frame rate for the matched string, and marks every
     * Mr100 entry as TCP_MULTIPLE; the caller sets transport and stream type after this returns.
     */
    private void initOldDeviceType(String hexStr) {
        switch (hexStr) {
            case "31303830502d49":
                PlayInfo.deviceType = PlayInfo.DeviceType.I_1080;
                PlayInfo.frameRate = 25;
                break;
            case "554450324b":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_2K;
                PlayInfo.frameRate = 25;
                break;
            case "554450324b2d3330":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_2K_30;
                PlayInfo.frameRate = 30;
                break;
            case "554450344b":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_4K;
                PlayInfo.frameRate = 25;
                break;
            case "484932354b":
                PlayInfo.deviceType = PlayInfo.DeviceType.HI25K;
                PlayInfo.frameRate = 30;
                break;
            case "4849324b":
                PlayInfo.deviceType = PlayInfo.DeviceType.HI2K;
                PlayInfo.frameRate = 30;
                break;
            case "4849344b":
                PlayInfo.deviceType = PlayInfo.DeviceType.HI4K;
                PlayInfo.frameRate = 30;
                break;
            // No frame rate is set here, so the value in PlayInfo before matching stays.
            case "55445032374b":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_2_7K;
                break;
            case "3130383050":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_1080;
                PlayInfo.frameRate = 25;
                break;
            case "55445037323050":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
                PlayInfo.frameRate = 25;
                break;
            case "31303830502d3547":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_1080_2;
                PlayInfo.frameRate = 25;
                break;
            case "31303830502d3567":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_1080_1;
                PlayInfo.frameRate = 25;
                break;
            case "373230502d3547":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_720_2;
                PlayInfo.frameRate = 25;
                break;
            case "373230502d3567":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_720_1;
                PlayInfo.frameRate = 25;
                break;
            case "4648383632365f737376367835785f3234675f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.FH8626_ssv6x5x_24g_1920_1280;
                PlayInfo.frameRate = 25;
                break;
            case "4648383632365f737376367835785f35675f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.FH8626_ssv6x5x_5g_1920_1280;
                PlayInfo.frameRate = 25;
                break;
            case "383835365f3838313263755f343030305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.FH8856_8812cu_4000_1280;
                PlayInfo.frameRate = 25;
                break;
            case "4d723130305f737376367835785f313932305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_1920_1920;
                PlayInfo.frameRate = 25;
                // Unlike the new-style path, setting TCP_MULTIPLE here does not send the
                // lens-index request, because only initNewDeviceType makes that request.
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_1920_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f343030305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f343030305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f323034385f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f343030305f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f323034385f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_2048_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f343030305f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_4000_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f313932305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_1920_1920;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_1920_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f343030305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_4000_1920;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f343030305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_4000_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
        }
    }
}
