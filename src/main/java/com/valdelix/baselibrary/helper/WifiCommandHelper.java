package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.base.BaseApplication;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Queries and commands of the Wi-Fi camera board, and the classes of the frames it sends back.
 * Requests are short ASCII words sent over UDP (TCP for the TCP record commands); the replies are
 * parsed by DeviceInfoManager and DataNoticeManager.
 */
public class WifiCommandHelper {

    private static void udp(String command) {
        BaseApplication.getInstance().writeUDPCmd(command.getBytes(StandardCharsets.US_ASCII));
    }

    private static void tcp(String command) {
        BaseApplication.getInstance().writeTCPCmd(command.getBytes(StandardCharsets.US_ASCII));
    }

    /** Answered by the AA FF device-type frame. */
    public static void getDevType() {
        udp("get_dev_type");
    }

    /** Answered by the firmware version text, e.g. "V2.1.9". */
    public static void getVersion() {
        udp("get_version");
    }

    /** Answered by FF 53 54 57 n name. */
    public static void getWifiCode() {
        udp("get_wifi_name");
    }

    /** Answered by "cur dist_code=xx". */
    public static void getCountryCode() {
        udp("get_dist_code");
    }

    public static void setCountryCode(String code) {
        udp("set_dist_code=" + code);
    }

    /** Answered by "mir" and the mirror flag. */
    public static void getVideoOrientation() {
        udp("get_mirror");
    }

    /** Answered by 0B idx. */
    public static void getCameraIndex() {
        udp("get_camera");
    }

    /** The phone's time, answered by "tim". */
    public static void udpSendTime() {
        udp("set_time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
    }

    public static void requestIFrame() {
        udp("get_iframe");
    }

    public static void udpStartRecord() {
        udp("record_start");
    }

    public static void udpStopRecord() {
        udp("record_stop");
    }

    public static void tcpStartRecord() {
        tcp("record_start");
    }

    public static void tcpStopRecord() {
        tcp("record_stop");
    }

    /** Hisi frames: FF 35 19 ... */
    public static boolean checkFF3519(byte[] data) {
        return data != null && data.length >= 3 && data[0] == (byte) 0xFF && data[1] == 0x35 && data[2] == 0x19;
    }

    /** Board state frames: FF 53 54 ('S' 'T') ... */
    public static boolean checkFF5354(byte[] data) {
        return data != null && data.length >= 3 && data[0] == (byte) 0xFF && data[1] == 0x53 && data[2] == 0x54;
    }

    /** Gimbal notifications: FF 50 54 ('P' 'T') 00 then the kind A0, A1 or A2. */
    public static boolean isTargetData(byte[] data) {
        return data != null && data.length >= 5 && data[0] == (byte) 0xFF && data[1] == 0x50 && data[2] == 0x54
                && (data[4] & 0xF0) == 0xA0;
    }
}
