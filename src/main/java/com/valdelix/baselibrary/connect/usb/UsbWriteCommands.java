/*
 * Builds and sends framed USB commands: an 11-byte header followed by a payload. Every builder
 * fills the same header. Bytes 0 to 2 hold the marker 0xFF 0x56 0x53, and addIndex writes a
 * running frame index into bytes 3 and 4. addDataLength writes the payload length into bytes 5 and
 * 6. Byte 7 is the protocol ID, byte 8 the source ID (always 0 here), byte 9 the payload XOR from
 * addCheck, and byte 10 stays zero. Finished arrays go to BaseApplication.sendUsbMessage. Static
 * state shared by all callers holds the frame counter and the video heartbeat choice made by
 * changeHeart.
 */
package com.valdelix.baselibrary.connect.usb;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.Arrays;

public class UsbWriteCommands {

    private static final int HEAD_LENGTH = 11;
    /**
     * Last index handed out. It starts at 0, so the first frame carries 1, and one counter serves
     * every builder, including heartbeats sent from the connection's timer thread.
     */
    private static int writeIndex = 0;
    /**
     * The XOR check of this fixed payload works out to 1 (0^1^2^…^9 = 1).
     */
    private static final byte[] HEARTBEAT_DATA = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * The trailing pair of equal bytes cancels in the XOR, so both video payloads also give a
     * check byte of 1.
     */
    private static final byte[] heart28 = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 40, 40};
    private static final byte[] heart30 = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 48, 48};
    /**
     * Current video heartbeat payload and protocol ID, which changeHeart swaps as a pair; they
     * start on the first pair.
     */
    private static byte[] mHeartbeatData = heart28;
    private static final byte heartId28 = 0x03;
    private static final byte heartId30 = 0x0A;
    private static byte mHeartbeatId = heartId28;

    /**
     * 发送UDP
     */
    public static void writeUDPCmd(byte[] data) {
        // Wraps any payload under protocol 0x06, the ID that MsgUsbConnection routes to the UDP
        // path on receipt.
        int head = HEAD_LENGTH;
        byte[] usbCommands = new byte[data.length + head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, data);
        //protocolID
        byte protocolId = 0x06;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, data);
        //data
        System.arraycopy(data, 0, usbCommands, head, data.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    /**
     * 发送TCP
     */
    public static void writeTCPCmd(byte[] data) {
        // Same layout as writeUDPCmd but with protocol 0x05, which incoming TCP frames carry and
        // writeTcpHeartbeat reuses.
        int head = HEAD_LENGTH;
        byte[] usbCommands = new byte[data.length + head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, data);
        //protocolID
        byte protocolId = 0x05;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, data);
        //data
        System.arraycopy(data, 0, usbCommands, head, data.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    public static void writeHeartbeat() {
        // Protocol 0x01 with the fixed 10-byte payload, so every heartbeat frame is 21 bytes long.
        int head = HEAD_LENGTH;
        byte[] usbCommands = new byte[HEARTBEAT_DATA.length + head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, HEARTBEAT_DATA);
        //protocolID
        byte protocolId = 0x01;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, HEARTBEAT_DATA);
        //data
        System.arraycopy(HEARTBEAT_DATA, 0, usbCommands, head, HEARTBEAT_DATA.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    public static void writeVideoHeartbeat() {
        int head = HEAD_LENGTH;
        // Payload and ID come from the pair last chosen by changeHeart, giving a 23-byte frame
        // with ID 0x03 or 0x0A.
        byte[] usbCommands = new byte[mHeartbeatData.length + head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, mHeartbeatData);
        //protocolID
        usbCommands[7] = mHeartbeatId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, mHeartbeatData);
        //data
        System.arraycopy(mHeartbeatData, 0, usbCommands, head, mHeartbeatData.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    public static void writeTcpHeartbeat() {
        int head = HEAD_LENGTH;
        // The size is written by hand as head + 12 to match the 12-byte payload below; a different
        // payload length needs this changed too.
        byte[] usbCommands = new byte[head + 12];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        // Sent under protocol 0x05, so on the wire it is framed exactly as writeTCPCmd would frame
        // this payload.
        byte[] data = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 37, 37};
        //dataLength
        addDataLength(usbCommands, data);
        //protocolID
        byte protocolId = 0x05;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, data);
        //data
        System.arraycopy(data, 0, usbCommands, head, data.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }


    /**
     * Protocol 0x07 request with one zero payload byte, so the frame is 12 bytes and its check
     * byte is 0.
     */
    public static void requestRelayConnectStatus() {
        int head = HEAD_LENGTH;
        byte[] usbCommands = new byte[head + 1];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        byte data = 0x00;
        byte[] arr = new byte[1];
        arr[0] = data;
        //dataLength
        addDataLength(usbCommands, arr);
        //protocolID
        byte protocolId = 0x07;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, arr);
        //data
        System.arraycopy(arr, 0, usbCommands, head, arr.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    /**
     * USB 拍照
     */
    public static void photograph(boolean isVideoModel) {
        // Whatever RemoteImageHelper.remote builds for the given mode becomes the payload, sent
        // under protocol 0x04; the frame grows with that buffer's length.
        byte[] buffer = RemoteImageHelper.remote(isVideoModel);
        int head = HEAD_LENGTH;
        byte[] usbCommands = new byte[buffer.length + head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, buffer);
        //protocolID
        byte protocolId = 0x04;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, buffer);
        //data
        System.arraycopy(buffer, 0, usbCommands, head, buffer.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    /**
     * 发送固定帧率
     */
    public static void writeFixedFrequency(int fixedFrequency) {
        // The cast keeps only the low 8 bits, so 300 is sent as 44, and 200 becomes Java byte -56
        // with the same bit pattern; sent under protocol 0x09.
        byte data = (byte) fixedFrequency;
        int head = HEAD_LENGTH;
        byte[] arr = new byte[1];
        arr[0] = data;
        byte[] usbCommands = new byte[arr.length + head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, arr);
        //protocolID
        byte protocolId = 0x09;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, arr);
        //data
        System.arraycopy(arr, 0, usbCommands, head, arr.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    /**
     * 读取远程端缩略图列表
     */

    public static void readRemotePictures() {
        // Protocol 0x0B request with a single zero byte; readRemoteVideo has the same shape and
        // differs only in its ID.
        int head = HEAD_LENGTH;
        byte[] usbCommands = new byte[head + 1];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        byte data = 0x00;
        byte[] arr = new byte[1];
        arr[0] = data;
        //dataLength
        addDataLength(usbCommands, arr);
        //protocolID
        byte protocolId = 0x0B;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, arr);
        //data
        System.arraycopy(arr, 0, usbCommands, head, arr.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    /**
     * 读取远程端视频列表
     */

    public static void readRemoteVideo() {
        // Protocol 0x0E request with a single zero payload byte.
        int head = HEAD_LENGTH;
        byte[] usbCommands = new byte[head + 1];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        byte data = 0x00;
        byte[] arr = new byte[1];
        arr[0] = data;
        //dataLength
        addDataLength(usbCommands, arr);
        //protocolID
        byte protocolId = 0x0E;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, arr);
        //data
        System.arraycopy(arr, 0, usbCommands, head, arr.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }


    /**
     * USB 下载视频
     */
    public static void downloadRemoteVideo(byte[] data) {
        int head = HEAD_LENGTH;
        // Starts as a header-only buffer; the payload is appended once the header fields are
        // filled.
        byte[] usbCommands = new byte[head];
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, data);
        //protocolID
        byte protocolId = 0x0F;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //data
        usbCommands = Arrays.copyOf(usbCommands, usbCommands.length + data.length);
        // addCheck runs after the copy here, but it reads only the caller's array and writes byte
        // 9, so the frame matches what the other builders produce.
        System.arraycopy(data, 0, usbCommands, head, data.length);
        //check
        addCheck(usbCommands, data);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    /**
     * 下载缩略图列表中的图片
     */
    public static void downloadRemotePictures(byte[] data) {
        int head = HEAD_LENGTH;
        // Same build order as downloadRemoteVideo, with protocol 0x0C and the caller's bytes
        // appended unchanged.
        byte[] usbCommands = new byte[head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, data);
        //protocolID
        byte protocolId = 0x0C;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //data
        usbCommands = Arrays.copyOf(usbCommands, usbCommands.length + data.length);
        System.arraycopy(data, 0, usbCommands, head, data.length);
        //check
        addCheck(usbCommands, data);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }

    /**
     * 删除远程media
     */
    public static void deleteRemoteMedia(byte[] data) {
        int head = HEAD_LENGTH;
        // Same build order as downloadRemoteVideo, with protocol 0x10.
        byte[] usbCommands = new byte[head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, data);
        //protocolID
        byte protocolId = 0x10;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //data
        usbCommands = Arrays.copyOf(usbCommands, usbCommands.length + data.length);
        System.arraycopy(data, 0, usbCommands, head, data.length);
        //check
        addCheck(usbCommands, data);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }


    /**
     * 发送中断下载
     */
    public static void interruptDownload() {
        // The request is written to both the debug log and LogManager before the frame is built; a
        // one-byte zero payload goes out under protocol 0x0D.
        LogUtils.d("USB发送中断下载");
        LogManager.getInstance().addLog("USB发送中断下载");
        byte data = (byte) 0x00;
        int head = HEAD_LENGTH;
        byte[] arr = new byte[1];
        arr[0] = data;
        byte[] usbCommands = new byte[arr.length + head];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, arr);
        //protocolID
        byte protocolId = 0x0D;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, arr);
        //data
        System.arraycopy(arr, 0, usbCommands, head, arr.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }


    /**
     * 读取遥控器状态
     */
    public static void readRemoteControlStatus() {
        // Protocol 0x11 request with a single zero payload byte, 12 bytes in all.
        byte data = (byte) 0x00;
        int head = HEAD_LENGTH;
        byte[] arr = new byte[1];
        arr[0] = data;
        byte[] usbCommands = new byte[head + arr.length];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, arr);
        //protocolID
        byte protocolId = 0x11;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, arr);
        //data
        System.arraycopy(arr, 0, usbCommands, head, arr.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }


    /**
     * 控制远程端电源开关
     */
    public static void switchPower(int power) {
        // Like writeFixedFrequency, the value is narrowed to its low byte; it is sent under
        // protocol 0x12.
        byte data = (byte) power;
        int head = HEAD_LENGTH;
        byte[] arr = new byte[1];
        arr[0] = data;
        byte[] usbCommands = new byte[head + arr.length];
        //head
        //magic
        byte magic_header0 = (byte) 0xFF;
        byte magic_header1 = (byte) 0x56;
        byte magic_header2 = (byte) 0x53;
        usbCommands[0] = magic_header0;
        usbCommands[1] = magic_header1;
        usbCommands[2] = magic_header2;
        //dataIndex
        addIndex(usbCommands);
        //dataLength
        addDataLength(usbCommands, arr);
        //protocolID
        byte protocolId = 0x12;
        usbCommands[7] = protocolId;
        //sourceID
        byte protocolSource = 0x00;
        usbCommands[8] = protocolSource;
        //check
        addCheck(usbCommands, arr);
        //data
        System.arraycopy(arr, 0, usbCommands, head, arr.length);

        //send
        BaseApplication.getInstance().sendUsbMessage(usbCommands);
    }


    /**
     * add index
     */
    private static void addIndex(byte[] usbCommands) {
        // Increments, then wraps: 65534 is followed by 65535 and then by 0 instead of 65536, so
        // the index stays within 0 to 65535 for its two header bytes.
        if (++writeIndex > 65535) {
            writeIndex = 0;
        }
        byte[] data = ObjectUtils.intTo2Bytes(writeIndex);
        byte byte_index0 = data[0];
        byte byte_index1 = data[1];
        usbCommands[3] = byte_index0;
        usbCommands[4] = byte_index1;
    }

    private static void addDataLength(byte[] usbCommands, byte[] data) {
        // Counts only the payload, not the header: a one-byte request writes 1 and the TCP
        // heartbeat writes 12.
        byte[] data_length = ObjectUtils.intTo2Bytes(data.length);
        byte byte_dataLen0 = data_length[0];
        byte byte_dataLen1 = data_length[1];
        usbCommands[5] = byte_dataLen0;
        usbCommands[6] = byte_dataLen1;
    }

    /**
     * 获取校验值 异或
     */
    private static void addCheck(byte[] usbCommands, byte[] data) {
        // XOR of the payload bytes alone, starting from 0, with no header bytes included; an empty
        // payload and a single zero byte both give 0.
        byte check = 0x00;
        for (byte datum : data) {
            check ^= datum;
        }
        usbCommands[9] = check;
    }

    public static void changeHeart() {
        // Camera index 0 selects the first payload with ID 0x03, and any other index selects the
        // second with 0x0A. The choice takes effect from the next writeVideoHeartbeat call.
        if (PlayInfo.cameraIndex == 0) {
            mHeartbeatData = heart28;
            mHeartbeatId = heartId28;
        } else {
            mHeartbeatData = heart30;
            mHeartbeatId = heartId30;
        }
    }
}
