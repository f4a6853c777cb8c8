/*
 * Receives raw drone link data from the base class, works out which wire protocol the aircraft
 * speaks and hands each framed packet to the matching parser through analysisListener.
 * onTcpReceiveData tries four framings in a fixed order and records the winner in the static
 * protocol field. onUdpReceiveData handles UDP-only replies, starts the one background probe
 * thread and forwards some devices' UDP data into the TCP parser. Static fields are shared with
 * the rest of the app, and the static helpers that send commands all reach the instance through
 * getInstance, so they need onCreate to have run first.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import android.text.TextUtils;

import com.bravetra.entity.Setting;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SystemUtil;
import com.valdelix.macrochip.rx.RxThread;
import com.valdelix.macrochip.rx.hy.LgSettingOnSubscribe;
import com.valdelix.macrochip.rx.vison.VisonGetDroneTypeSubscribe;
import com.valdelix.macrochip.sj.gps.pro.mode.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.mode.SettingBean;
import com.valdelix.macrochip.sj.gps.pro.parse.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.parse.BiteParse;
import com.valdelix.macrochip.sj.gps.pro.parse.LanGuangParse;
import com.valdelix.macrochip.sj.gps.pro.parse.VisonParse;
import com.valdelix.macrochip.sj.gps.pro.utils.AssetsUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ByteUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.IntentUtils;
import com.ws.maplibrary.CustomMapView;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class MyApplication extends BaseApplication {

    public static MyApplication instance ;
    public static MyApplication getInstance(){
        return instance;
    }

    /**
     * Range of a gimbal trim value, which setPTZTrim sends as a single byte; the 128 defaults
     * below sit near the middle.
     */
    public  static  final  int PTZ_MAX_TRIM = 255;
    public  static  final  int PTZ_MIN_TRIM = 0;

    public  static ProtocolEnum protocol = ProtocolEnum.HY;
    public  static String lgDroneType = "";
    public  static String HY_CONTROL_VERSION = "";
    public static int drone = 0;

    public  static  int PTZ_ROLL_TRIM = 128;
    public  static  int PTZ_PITCH_TRIM = 128;
    public  static  int PTZ_TRIM_VALUE = 5;
    /**
     * Null until a UDP reply starting with Mr100 arrives; this class only ever sets it to true,
     * and while it is null each UDP packet from a connected device sends another query.
     */
    private Boolean opticalFlow = null;
    private SendCheckThread sendCheckThread;
    /**
     * Counts type requests sent by getLgDroneType and getVsDroneType; the X branch of
     * onTcpReceiveData stops requesting after ten.
     */
    private int mSendCount=0;

    @Override
    public void onCreate() {
        super.onCreate();
        LogRecordUtils.addLog("1.6.3");
        // instance must be set before anything calls getInstance, including the static command
        // helpers.
        instance = this;
        LogUtils.setShowLog(AppUtils.isDebug());
        AssetsUtils.initMusicFile(this);
        initAlbum();
        LogUtils.i("WIFI", IntentUtils.getConnectWifiSsid(this));
    }



    @Override
    public void onTcpReceiveData(byte[] datas) {
        super.onTcpReceiveData(datas);
        // Parsing works on the hex text of the buffer, two characters per byte, so lengths and
        // offsets below are counted in hex characters.
        String datas_Str = ObjectUtils.bytesToHexString(datas);
        try {
            // The framings are tried in this order: the 5a56 header anywhere in the buffer, then
            // BT> at the start, X at the start, and fffe at the start; only the first match is
            // parsed.
            if (analysisListener != null && datas_Str.contains("5a56")) {
                // Asks for the drone info at most three times, at least 2000 ms apart, unless
                // drone is 2.
                if(getDroneVersionCount<3&&drone!=2){
                    long currentTime = System.currentTimeMillis();
                    long interval = currentTime - lastGetDroneVersionTime;
                    if(interval>2000){
                        getLHDroneInfo();
                        lastGetDroneVersionTime = currentTime;
                        getDroneVersionCount++;
                    }
                }

                // Cutting at the first header and splitting on it yields one piece per frame; the
                // header is then put back so offsets line up with a whole frame.
                int index = datas_Str.indexOf("5a56");
                String content = datas_Str.substring(index);
                content = content.substring(4);
                String[] datas_Strs = content.split("5a56");
                try {
                    for (String s : datas_Strs) {
                        s = "5a56" + s;
                        int length = Integer.parseInt(s.substring(4, 6), 16);
                        // Frame size is the length byte plus 4 bytes, here 8 hex characters, so
                        // length 0x0A gives 28 characters, a 14-byte frame; shorter pieces are
                        // logged and skipped, and longer ones are cut so their trailing bytes are
                        // dropped.
                        int total_length = length * 2 + 8;
                        if (s.length() >= total_length) {
                            s = s.substring(0, total_length);
                            byte[] bytes = ObjectUtils.hexStringToByte(s);
                            // Frames that fail AnalysisUtils.check are dropped without logging,
                            // and protocol switches to SHIJI only after a frame passes.
                            if (AnalysisUtils.check(bytes)) {
                                AnalysisUtils.sjrc(analysisListener, bytes);
                                protocol = ProtocolEnum.SHIJI;
                            }
                        } else {
                            LogUtils.i("数据不正常 不解析 " + s + "" + datas_Str);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }else if (datas.length >= 7 && datas[0] == 'B' && datas[1] == 'T' && datas[2] == '>') {
                protocol = ProtocolEnum.BiTe;
                // Each pass takes one frame of len + 6 bytes, with len read from the fourth byte,
                // so len 10 gives a 16-byte frame; a frame longer than the buffer is not parsed.
                while (datas.length >= 7 && datas[0] == 'B' && datas[1] == 'T' && datas[2] == '>') {
                    int len = ByteUtils.byteToInt(datas[3]);
                    byte[] dst = new byte[len + 6];
                    if(datas.length >= dst.length){
                        System.arraycopy(datas, 0, dst, 0, dst.length);
                        BiteParse.parse(analysisListener, dst);
                    }
                    // The loop continues only if at least 7 bytes, one minimal frame, remain after
                    // the current one; otherwise any tail is ignored.
                    if (datas.length >= dst.length+7) {
                        byte[] rest = new byte[datas.length - dst.length];
                        System.arraycopy(datas, dst.length, rest, 0, rest.length);
                        datas = rest;
                    }else {
                        break;
                    }
                }
            } else if (datas.length >= 5 && datas[0] == 'X') {
                protocol = ProtocolEnum.HY;
                // Frames here are len + 4 bytes with len from the third byte, so len 5 gives 9
                // bytes; a len that overruns the buffer throws in arraycopy and ends parsing
                // through the outer catch.
                while (datas[0] == 'X' && datas.length >= 5) {
                    int len = ByteUtils.byteToInt(datas[2]);
                    byte[] dst = new byte[len + 4];
                    System.arraycopy(datas, 0, dst, 0, dst.length);
                    LanGuangParse.parse(analysisListener, dst);
                    // After each frame a type request is sent while lgDroneType is empty and fewer
                    // than ten have been sent; once either stops holding, the pending request
                    // subscription is disposed.
                    if(TextUtils.isEmpty(lgDroneType)&&mSendCount<10){
                        getLgDroneType();
                    }else {
                        RxThread.getInstance().dispose(mDisposable);
                    }

                    // Unlike the BT> branch, any leftover byte is kept, and the loop condition
                    // decides whether it starts another frame.
                    if (datas.length > dst.length) {
                        byte[] rest = new byte[datas.length - dst.length];
                        System.arraycopy(datas, dst.length, rest, 0, rest.length);
                        datas = rest;
                    }else {
                        break;
                    }
                }
            }else if(datas_Str.startsWith("fffe")){
                int index = datas_Str.indexOf("fffe");
                String content = datas_Str.substring(index);
                content = content.substring(4);
                String[] datas_Strs = content.split("fffe");
                for (String s : datas_Strs) {
                    // These frames are the length byte plus 3 bytes, here 6 hex characters, so
                    // length 0x10 gives 38 characters, a 19-byte frame.
                    s = "fffe" + s;
                    int length = Integer.parseInt(s.substring(4, 6), 16);
                    int total_length = length * 2 + 6;
                    if (s.length() >= total_length) {
                        s = s.substring(0, total_length);
                        byte[] bytes = ObjectUtils.hexStringToByte(s);
                        if (VisonParse.check(bytes)) {
                            VisonParse.parse(analysisListener, bytes);
                            protocol = ProtocolEnum.VISON;
                        }
                    } else {
                        LogUtils.i("数据不正常 不解析 " + s + "" + datas_Str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private Disposable mDisposable;
    private void getLgDroneType() {
        mSendCount++;
        SettingBean settingBean = new SettingBean();
        settingBean.setBeginner(true);
        settingBean.setDistance(600);
        settingBean.setHeight(600);
        LgSettingOnSubscribe lgSettingOnSubscribe = new LgSettingOnSubscribe(settingBean.getHeight(), settingBean.getDistance());
        // Disposing the previous subscription first keeps at most one settings request in flight;
        // the version query then goes out over TCP.
        RxThread.getInstance().dispose(mDisposable);
        mDisposable = RxThread.getInstance().createObservable(lgSettingOnSubscribe).subscribe();
        getHyControlVersion();
    }
    private void getVsDroneType(){
        mSendCount++;
        VisonGetDroneTypeSubscribe visonGetDroneTypeSubscribe = new VisonGetDroneTypeSubscribe();
        mDisposable = RxThread.getInstance().createObservable(visonGetDroneTypeSubscribe).subscribe();
    }

    @Override
    public void onUdpReceiveData(byte[] datas) {
        super.onUdpReceiveData(datas);
        // Checked before the probe below so that the packet carrying this reply already stops
        // further getMrType queries.
        if (datas.length > 5 && datas[0] == 'M' && datas[1] == 'r' && datas[2] == '1' && datas[3] == '0' && datas[4] == '0') {
            opticalFlow = true;
        }

        // sendCheckThread is never set back to null in this class, so only one probe thread starts
        // per process.
        if(getInstance().hasDevice()&&sendCheckThread==null){
            sendCheckThread = new SendCheckThread();
            sendCheckThread.start();
        }

        // These four device types get the larger map circle radius, 300 rather than 100.
        if(PlayInfo.deviceType==PlayInfo.DeviceType.RTSP_720||PlayInfo.deviceType==PlayInfo.DeviceType.RTSP_1080
                ||PlayInfo.deviceType==PlayInfo.DeviceType.HZ_5G_1080_1||PlayInfo.deviceType==PlayInfo.DeviceType.HZ_5G_1080_2){
            CustomMapView.CIRCLE_RADIUS = 300;
        }else {
            CustomMapView.CIRCLE_RADIUS = 100;
        }

        if(getInstance().hasDevice()){
            CustomMapView.showCircle =  true;
            if(opticalFlow==null){
                getMrType();
            }
        }

        //这些设备的UDP数据也按TCP数据解析
        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640
                ||PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                || PlayInfo.deviceId == PlayInfo.DeviceId._872_720.getId()
                ||PlayInfo.deviceId == PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()
        ) {
            onTcpReceiveData(datas);
        }

        if (PlayInfo.chipMaker == 3) {
            onTcpReceiveData(datas);
        }

    }

    protected void initAlbum() {
        Setting.getInstance().locale(Locale.getDefault());
    }

    /**
     * True for three fixed device ids, or once the Mr100 reply has set opticalFlow.
     */
    public static boolean isOpticalFlow(){
        return PlayInfo.deviceId==10||PlayInfo.deviceId==55||PlayInfo.deviceId==85||(getInstance().opticalFlow!=null&&getInstance().opticalFlow);
    }

    private long lastGetDroneVersionTime=0;
    private int getDroneVersionCount=0;

    private void getMrType(){
        byte[]bytes = new byte[1];
        bytes[0] = (byte) 0x0E;
        writeUDPCmd(bytes);
    }

    public static void getLHDroneInfo(){
        byte[] bytes = new byte[7];
        bytes[0] = 0X5A;
        bytes[1] = 0X56;
        bytes[2] = 0X02;
        bytes[3] = 0X04;
        bytes[4] = (byte) 0X01;
        bytes[5] = 7;
        byte check = 0;
        // The check byte is the XOR of bytes 2 to 5, skipping the header: 0x02^0x04^0x01^0x07
        // gives 0x00.
        for (int i = 2; i < bytes.length-1; i++) {
            check = (byte) (check^bytes[i]);
        }
        bytes[6] = check;
        getInstance().writeUDPCmd(bytes);
    }
    /**
     * 获取飞控软件版本号
     */
    public static void getHyControlVersion() {
        byte[] bytes = new byte[34];
        bytes[0] = (byte) 0x68;
        bytes[1] = (byte) 0x7e;
        bytes[2] = (byte) 0x1e;
        bytes[3] = (byte) 0x48;
        bytes[4] = (byte) 0x46;
        bytes[5] = (byte) 0x2d;
        bytes[6] = (byte) 0x58;
        bytes[7] = (byte) 0x58;
        bytes[8] = (byte) 0x2d;
        bytes[9] = (byte) 0x58;
        bytes[10] = (byte) 0x58;
        bytes[11] = (byte) 0x58;
        bytes[12] = (byte) 0x58;
        bytes[13] = (byte) 0x58;
        bytes[14] = (byte) 0x58;
        bytes[15] = (byte) 0x30;
        bytes[16] = (byte) 0x30;
        bytes[17] = (byte) 0x30;
        bytes[18] = (byte) 0x2e;
        bytes[19] = (byte) 0x30;
        bytes[20] = (byte) 0x30;
        bytes[21] = (byte) 0x30;
        bytes[22] = (byte) 0x2e;
        bytes[23] = (byte) 0x30;
        bytes[24] = (byte) 0x30;
        bytes[25] = (byte) 0x30;
        bytes[26] = (byte) 0x30;
        bytes[27] = 0;
        bytes[28] = 0;
        bytes[29] = 0;
        bytes[30] = 0;
        bytes[31] = 0;
        bytes[32] = 0;
        LogUtils.d("发送请求版本",bytes.length);
        // The last byte starts at 0 and collects the XOR of bytes 1 to 32, so the first byte is
        // left out of the check.
        for (int i = 1 ; i < bytes.length - 1 ; i ++){
            bytes[bytes.length - 1] ^= bytes[i];
        }
        getInstance().writeTCPCmd(bytes);
    }

    public static void setPTZData(int speed){
        byte[] bytes = new byte[]{};

        getInstance().writeUDPCmd(bytes);
    }

    public static void getPTZReadyStats(){

        getInstance().writeUDPCmd(new byte[]{});
    }

    /**
     * Sends the current PTZ_ROLL_TRIM and PTZ_PITCH_TRIM, each cast to one byte, so the default
     * 128 goes out as 0x80.
     */
    public static void setPTZTrim(){
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 0xff;
        bytes[1] = 'S';
        bytes[2] = 'T';
        bytes[3] = 0x10;
        bytes[4] = (byte) PTZ_ROLL_TRIM;
        bytes[5] = (byte) PTZ_PITCH_TRIM;
        LogUtils.i(PTZ_ROLL_TRIM,PTZ_PITCH_TRIM);
        getInstance().writeUDPCmd(bytes);
    }

    public static void requestPTZAngle(){
        getInstance().writeUDPCmd(new byte[]{});
    }

    @Override
    public boolean setDecodeType() {
        if (PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048) {
            return !SystemUtil.getDeviceBrand().toUpperCase().contains("OPPO") && !SystemUtil.getDeviceBrand().toUpperCase().contains("");
        } else {
            return !SystemUtil.getDeviceBrand().toUpperCase().contains("");
        }
    }

    private class SendCheckThread extends Thread{

        private boolean isRun = true;

        @Override
        public void run() {
            super.run();
            // Sends the probe frame, then repeats every 2000 ms while protocol is NONE; any other
            // protocol value ends the loop after that single send.
            while (isRun){
                // Rebuilt on each pass; every data byte is zero apart from 0x10, so the check byte
                // always comes out as 0x10.
                byte[] bytes = new byte[19];
                bytes[0] = (byte) 0xff;
                bytes[1] = (byte) 0xfd;
                bytes[2] = 0x10;
                bytes[3] = 0x00;
                bytes[4] = 0;
                bytes[5] = 0;
                bytes[6] = 0;
                bytes[7] = 0;
                bytes[8] = 0;
                bytes[9] = 0;
                bytes[10] = 0;
                bytes[11] = 0;
                bytes[12] = 0x00;
                bytes[13] = 0x00;
                bytes[14] = 0x00;
                bytes[15] = 0x00;
                bytes[16] = 0x00;
                bytes[17] = 0x00;
                // 校验不含两个帧头字节
                bytes[18] = (byte) (bytes[2]^bytes[3]^bytes[4]^bytes[5]^bytes[6]^
                        bytes[7]^bytes[8]^bytes[9]^bytes[10]^bytes[11]^bytes[12]^bytes[13]^bytes[14]^
                        bytes[15]^bytes[16]^bytes[17]);
                MyApplication.getInstance().writeUDPCmd(bytes);
                if(protocol==ProtocolEnum.NONE){
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    isRun=false;
                }
            }
        }
    }

}
