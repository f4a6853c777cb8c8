/*
 * Builds byte command packets for a device and writes each one out through the application's
 * writeUDPCmd. Every packet starts with the same four header bytes, then one command type byte,
 * then zero or more argument bytes. The public methods pick the type byte and pass their arguments
 * to one of the private encoders, chosen by the shape of the arguments. Encoders that call
 * SendDataManager.addMessage also queue the packet, so it is sent again until a reply with the
 * same type byte arrives. The other encoders send their packet once.
 */
package com.valdelix.baselibrary.hisi;

import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.util.Date;

/*
    指令Helper
*/
public class HisiCommandHelper {

    public static void getSensor(){
        sendData(0x02);
    }

    /**
     * The file type travels as a single byte after type byte 0x26, giving a 6-byte packet that is
     * queued for resending.
     */
    public static void getFileNumbers(int type){
        sendData(0x26,type);
    }

    /**
     * Type goes out as one byte, and firstIndex and count as 4-byte big-endian ints. The packet is
     * sent once and is not queued for resending.
     */
    public static void getFileList(int type, int firstIndex, int count){
        sendGetFileList(0x27,type,firstIndex,count);
    }

    /**
     * Delete and file-info requests share one encoder and differ only in the type byte (0x29 here,
     * 0x25 below). A null or empty name sends nothing.
     */
    public static void deleteFile(String fileName){
        sendGetFileInfo(0x29,fileName);
    }

    public static void getFileInfo(String fileName){
        sendGetFileInfo(0x25,fileName);
    }

    /**
     * 设置工作模式
     */
    public static void setWorkMode(int mode){
        sendData(0x04,mode);
    }

    public static void getWorkMode(){
        sendData(0x05);
    }

    /**
     * 设置白平衡
     */
    public static void setWb(int mode,int val){
        // Mode goes out as one byte and val as four big-endian bytes. For example, mode 1 and val
        // 5000 (0x1388) end the packet with 01 00 00 13 88, ten bytes in all.
        sendDataModeTo4byte(0x07,mode,val);
    }

    public static void getWb(){
        sendData(0x08);
    }

    /**
     * 设置对比度
     */
    public static void setContrast(int val){
        sendData(0x09,val);
    }

    public static void getContrast(){
        sendData(0x0A);
    }

    /**
     * 设置饱和度
     */
    public static void setSaturation(int val){
        sendData(0x0B,val);
    }

    public static void getSaturation(){
        sendData(0x0C);
    }

    /**
     * 设置锐度
     */
    public static void setSharpen(int mode,int val){
        // Uses the same 10-byte mode-plus-4-byte layout as setWb.
        sendDataModeTo4byte(0x0D,mode,val);
    }

    public static void getSharpen(){
        sendData(0x0E);
    }

    /**
     * 设置亮度
     */
    public static void setLuma(int val){
        sendData(0x0F,val);
    }

    public static void getLuma(){
        sendData(0x10);
    }


    /**
     * 电子变焦
     */
    public static void setZoom(int mode,int val){
        // Mode and val are each cut to one byte, so a val above 255 wraps: 300 is sent as 44.
        sendData(0x20,mode,val);
    }

    public static void getZoom(){
        sendData(0x21);
    }

    /**
     * 拍照模式及等待时间
     */
    public static void setPhotoMode(int mode,int val){
        sendData(0x17,mode,val);
    }

    public static void getPhotoMode(){
        sendData(0x18);
    }

    /**
     * 发送录像模式
     */
    public static void setRecordMode(int mode, int val, int recordCircle){
        // The arguments shift position in sendRecordMode. Mode becomes its val (byte 5), val
        // becomes recordCircle (byte 6), and recordCircle becomes recordDelay, written as four
        // big-endian bytes at 7–10.
        sendRecordMode(0x1C,mode,val,recordCircle);
    }

    public static void getRecordMode(){
        sendData(0x1D);
    }

    public static void photoSingle(int val){
        sendData(0x3D,val);
    }

    public static void photoMulti(int val){
        sendData(0x3E,val);
    }

    public static void recordPhoto(int val){
        sendData(0x24,val);
    }

    /**
     * Start and stop are separate type bytes with no payload. Each is queued until a reply
     * carrying 0x22 or 0x23 respectively clears it.
     */
    public static void record(boolean start){
        if(start){
            sendData(0x22);
        }else{
            sendData(0x23);
        }
    }

    /**
     * 录像分辨率
     */
    public static void recordResolution(int val){
        sendData(0x1E,val);
    }

    /**
     * 获取录像分辨率
     */
    public static void getRecordResolution(){
        sendData(0x1F);
    }

    /**
     * 设置防抖
     */
    public static void setAntiShake(int val){
        sendData(0x2C,val);
    }

    public static void getAntiShake(){
        sendData(0x2D);
    }

    /**
     * 格式化SD卡
     */
    public static void formatSDCard(){
        sendData(0x11);
    }

    /**
     * 获取SD卡信息
     */
    public static void getSDCardInfo(){
        sendData(0x2E);
    }

    /**
     * 测试照相
     */
    public static void testPhoto(int val){
        // 0xF0 cast to byte is -16. SendDataManager stores and compares the type as a byte, so a
        // reply whose byte 4 is 0xF0 still matches.
        sendData(0xF0,val);
    }

    /**
     * 获取温度
     */
    public static void getTemperature(){
        // A fixed zero argument byte makes this a 6-byte packet, unlike the bare 5-byte queries.
        sendData(0x36,0);
    }

    /**
     * 设置开关模式
     */
    public static void setSwitchMode(int val){
        sendData(0x4C,val);
    }

    /**
     * 设置定时照相时间
     */
    public static void setTimeLag(int val){
        // Only the low 16 bits survive: 300 (0x012C) is sent as 01 2C, and values of 65536 or more
        // lose their high bits. This packet is not queued for resending.
        sendDataTo2byte(0x3A,val);
    }

    /**
     * 设置AEB比例
     */
    public static void setCaptureDisData(){
        sendData(0x4D);
    }

    /**
     * 设置电池
     */
    public static void setPower(int val){
        sendData(0x4E,val);
    }

    /**
     * 设置当前频段
     */
    public static void setWifiChannel(int val){
         sendData(0x4B,val);
    }
    public static void getWifiChannel(){
         sendData(0x4A);
    }

    /**
     * Writes the 5-byte packet at once, then queues it. SendDataManager rewrites it every 500 ms
     * until a reply with the same type byte arrives or the retry limit is reached.
     */
    private static void sendData(int type) {
        byte[] command = new byte[5];
        int index = 0;
        // SendDataManager.processMessage reads the type from index 4, so the header must stay
        // exactly four bytes in every encoder.
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;

        BaseApplication.getInstance().writeUDPCmd(command);

        SendDataManager.getInstance().addMessage(command,type);
    }

    /**
     * The argument is cut to its low 8 bits by the byte cast.
     */
    private static void sendData(int type, int val) {
        byte[] command = new byte[6];
        int index = 0;
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;
        command[index++] = (byte) val;
        BaseApplication.getInstance().writeUDPCmd(command);
        SendDataManager.getInstance().addMessage(command,type);
    }

    private static void sendData(int type, int mode, int val) {
        byte[] command = new byte[7];
        int index = 0;
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;
        command[index++] = (byte) mode;
        command[index++] = (byte) val;
        BaseApplication.getInstance().writeUDPCmd(command);
        SendDataManager.getInstance().addMessage(command,type);
    }

    /**
     * The high byte comes first. The packet is 7 bytes and is written without queuing.
     */
    private static void sendDataTo2byte(int type, int val){
        byte[] command = new byte[7];
        int index = 0;
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;

        command[index++] = (byte) ((val&0xff00)>>8);
        command[index++] = (byte) ((val&0xff)>>0);

        BaseApplication.getInstance().writeUDPCmd(command);
    }

    /**
     * Writes val as four big-endian bytes: 0x12345678 becomes 12 34 56 78. The packet is 9 bytes
     * and is not queued.
     */
    private static void sendDataTo4byte(int type, int val){
        byte[] command = new byte[9];
        int index = 0;
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;

        // Masking then shifting with >> keeps the sign bits for negative values, but the byte cast
        // keeps only the low 8 bits. So -1 still yields FF FF FF FF.
        command[index++] = (byte) ((val&0xff000000)>>24);
        command[index++] = (byte) ((val&0x00ff0000)>>16);
        command[index++] = (byte) ((val&0xff00)>>8);
        command[index++] = (byte) ((val&0xff));

        BaseApplication.getInstance().writeUDPCmd(command);
    }

    private static void sendDataModeTo4byte(int type, int mode, int val){
        byte[] command = new byte[10];
        int index = 0;
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;
        command[index++] = (byte) mode;

        command[index++] = (byte) ((val&0xff000000)>>24);
        command[index++] = (byte) ((val&0x00ff0000)>>16);
        command[index++] = (byte) ((val&0xff00)>>8);
        command[index++] = (byte) ((val&0xff));

        BaseApplication.getInstance().writeUDPCmd(command);
        SendDataManager.getInstance().addMessage(command,type);
    }

    /**
     * Builds an 11-byte packet: header, type, two single-byte fields, then recordDelay as four
     * big-endian bytes. It is queued like sendData.
     */
    private static void sendRecordMode(int type, int val, int recordCircle, int recordDelay){
        byte[] command = new byte[11];
        int index = 0;
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;
        command[index++] = (byte) val;
        command[index++] = (byte) recordCircle;

        command[index++] = (byte) ((recordDelay&0xff000000)>>24);
        command[index++] = (byte) ((recordDelay&0x00ff0000)>>16);
        command[index++] = (byte) ((recordDelay&0xff00)>>8);
        command[index++] = (byte) ((recordDelay&0xff));

        BaseApplication.getInstance().writeUDPCmd(command);
        SendDataManager.getInstance().addMessage(command, type);
    }

    /**
     * Reads local time through java.util.Date getters and sends it as seven 4-byte little-endian
     * ints under type byte 0x03. The packet is written once and is not queued.
     */
    public static void sendSystemTime() {

        Date myDate = new Date();
        int year = myDate.getYear();
        // getYear counts years since 1900, so 1900 is added back to get the calendar year.
        year = year+1900;
        int month = myDate.getMonth();
        // getMonth is zero-based (January is 0), so the device receives 1–12.
        month = month+1;
        int date = myDate.getDate();
        // getDay is the day of the week (0 is Sunday) and is sent uncorrected. The day of the
        // month is held in date.
        int day = myDate.getDay();
        int hours = myDate.getHours();
        int minutes = myDate.getMinutes();
        int seconds = myDate.getSeconds();

        // 每个字段按 4 字节小端序排列
        byte[] paraTemp = {
                (byte)(year&0x000000FF),
                (byte)((year&0x0000FF00)>>8),
                (byte)((year&0x00FF0000)>>16),
                (byte)((year&0xFF000000)>>24),

                (byte)(month&0x000000FF),
                (byte)((month&0x0000FF00)>>8),
                (byte)((month&0x00FF0000)>>16),
                (byte)((month&0xFF000000)>>24),

                (byte)(date&0x000000FF),
                (byte)((date&0x0000FF00)>>8),
                (byte)((date&0x00FF0000)>>16),
                (byte)((date&0xFF000000)>>24),

                (byte)(day&0x000000FF),
                (byte)((day&0x0000FF00)>>8),
                (byte)((day&0x00FF0000)>>16),
                (byte)((day&0xFF000000)>>24),

                (byte)(hours&0x000000FF),
                (byte)((hours&0x0000FF00)>>8),
                (byte)((hours&0x00FF0000)>>16),
                (byte)((hours&0xFF000000)>>24),

                (byte)(minutes&0x000000FF),
                (byte)((minutes&0x0000FF00)>>8),
                (byte)((minutes&0x00FF0000)>>16),
                (byte)((minutes&0xFF000000)>>24),

                (byte)(seconds&0x000000FF),
                (byte)((seconds&0x0000FF00)>>8),
                (byte)((seconds&0x00FF0000)>>16),
                (byte)((seconds&0xFF000000)>>24)
        };



        // Seven fields of four bytes each make 28 payload bytes, plus the 5-byte header, for 33
        // bytes.
        byte[] command = new byte[paraTemp.length+5];

        // Indices 0–4 get the header and type byte. Every later index copies the payload shifted
        // back by five.
        for(int i = 0;i<command.length;i++){
            if(i<5){
                if(i==0){
                    command[i] = (byte) 0xff;
                }else if(i==1){
                    command[i] = 0x35;
                }else if(i==2){
                    command[i] = 0x19;
                }else if(i==3){
                    command[i] = 0x0A;
                }else if(i==4){
                    command[i] = 0x03;
                }
            }else{
                // For example, i = 5 takes paraTemp[0], the low byte of the year.
                command[i] = paraTemp[i-5];
            }
        }
        BaseApplication.getInstance().writeUDPCmd(command);
    }

    /**
     * Builds a 14-byte packet: header, type, mode byte, then first and second as big-endian ints.
     * For example, first 0 and count 20 give 00 00 00 00 00 00 00 14.
     */
    private static void sendGetFileList(int type, int mode, int first ,int second){
        byte[] command = new byte[14];
        int index = 0;
        command[index++] = (byte) 0xff;
        command[index++] = 0x35;
        command[index++] = 0x19;
        command[index++] = 0x0A;
        command[index++] = (byte) type;
        command[index++] = (byte) mode;

        command[index++] = (byte) ((first&0xff000000)>>24);
        command[index++] = (byte) ((first&0x00ff0000)>>16);
        command[index++] = (byte) ((first&0xff00)>>8);
        command[index++] = (byte) ((first&0xff));

        command[index++] = (byte) ((second&0xff000000)>>24);
        command[index++] = (byte) ((second&0x00ff0000)>>16);
        command[index++] = (byte) ((second&0xff00)>>8);
        command[index++] = (byte) ((second&0xff));

        BaseApplication.getInstance().writeUDPCmd(command);
    }

    private static void sendGetFileInfo(int type, String path){
        // This early return is the only guard. A null or empty path writes nothing.
        if(TextUtils.isEmpty(path)){
            return;
        }
        // The name is encoded with the platform default charset. No length field or terminator is
        // added, so the name is every byte after the type byte.
        byte[] src = path.getBytes();
        byte[] dst = new byte[src.length + 5];
        dst[0] = (byte) 0xff;
        dst[1] = 0x35;
        dst[2] = 0x19;
        dst[3] = 0x0A;
        dst[4] = (byte) type;
        System.arraycopy(src,0,dst,5,src.length);
        BaseApplication.getInstance().writeUDPCmd(dst);
    }
}
