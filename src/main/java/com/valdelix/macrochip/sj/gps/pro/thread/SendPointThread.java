/*
 * Sends a waypoint list as one 133-byte packet, repeating it every 2 s up to eight times until
 * cancel marks the send as done.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.model.LngLat;

import java.util.List;

/**
 * 发送航点数据集合的线程.<Br>
 * 最多发8次.
 */

public class SendPointThread extends Thread {
    private List<LngLat> lngLats;
    private boolean sendSuccess;   // 发送是否成功

    public SendPointThread(List<LngLat> lngLats) {
        this.lngLats = lngLats;
    }

    @Override
    public void run() {
        super.run();
        // into is counted before the success check, so at most eight packets go out, spread over
        // about 16 s.
        int into = 0;
        while (into < 8) {  // 最多发送8次
            into ++;
            if (sendSuccess)    // 标记是否发送成功
                return;
            LogUtils.print("--发送航点--");

            // The packet holds four header bytes, 128 data bytes at 8 per point, and a checksum,
            // which leaves room for 16 points. A longer list overflows the array, and a shorter
            // one leaves the rest zero.
            byte[] bytes = new byte[133];
            // 头
            bytes[0] = 0x5A;
            bytes[1] = 0x56;
            // 长度
            bytes[2] = (byte)0X81;
            // 类型 7航点
            bytes[3] = 0X07;

            int index = 3;
            for (LngLat lngLat : lngLats) {
                int fLat = (int) (lngLat.getLatitude() * 10000000);
                int fLon = (int) (lngLat.getLongitude() * 10000000);

                // Unlike the follow packet, longitude comes before latitude; each is scaled by
                // 10^7 and sent big-endian.
                bytes[++index] = (byte) ((fLon & 0xff000000) >> 24);
                bytes[++index] = (byte) ((fLon & 0x00ff0000) >> 16);
                bytes[++index] = (byte) ((fLon & 0x0000ff00) >> 8);
                bytes[++index] = (byte) (fLon & 0x000000ff);

                bytes[++index] = (byte) ((fLat & 0xff000000) >> 24);
                bytes[++index] = (byte) ((fLat & 0x00ff0000) >> 16);
                bytes[++index] = (byte) ((fLat & 0x0000ff00) >> 8);
                bytes[++index] = (byte) (fLat & 0x000000ff);
            }

            // 校验码
            byte v = 0;
            // The XOR of bytes 2 to 131 goes in the last byte.
            for (int i = 2; i < bytes.length - 1; i++) {
                v = (byte) (v ^ bytes[i]);
            }
            bytes[bytes.length - 1] = v;
            MyApplication.getInstance().writeUDPCmd(bytes);

            try {
                sleep(2000);
            } catch (InterruptedException e) {
                LogUtils.e(e);
            }

        }
    }

    /**
     *取消并标志为发送成功状态.<Br>
     * 停止{@link SendPointThread#run()} 的执行
     */
    public void cancel(){
        // The interrupt cuts the sleep short, and the next pass sees sendSuccess and returns
        // without sending.
        this.sendSuccess = true;
        interrupt();
    }
}
