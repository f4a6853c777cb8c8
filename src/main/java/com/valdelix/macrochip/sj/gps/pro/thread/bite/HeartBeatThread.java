/*
 * Sends the same seven-byte UDP packet every 200 ms until cancel() is called: header, length 1,
 * command 0x67, one payload byte of 1, and an XOR checksum. The bytes never change, even though
 * the packet is rebuilt on each pass.
 */
package com.valdelix.macrochip.sj.gps.pro.thread.bite;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class HeartBeatThread extends Thread {

    private boolean isRun = true;

    @Override
    public void run() {
        while (isRun) {
            byte[] heartBeatData = new byte[7];
            heartBeatData[0] = 0x42;
            heartBeatData[1] = 0x54;
            heartBeatData[2] = 0x3C;
            heartBeatData[3] = 1;
            heartBeatData[4] = 0x67;
            heartBeatData[5] = 1;
            byte value = 0;
            // Checksum over bytes 3..5: 1 ^ 0x67 ^ 1 = 0x67.
            for (int i = 3; i < heartBeatData.length; i++) {
                value ^= heartBeatData[i] & 0xff;
            }
            heartBeatData[6] = value;

            MyApplication.getInstance().writeUDPCmd(heartBeatData);
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        isRun = false;
        // The interrupt wakes the thread from its sleep, so it stops without waiting out the 200
        // ms.
        interrupt();
    }

    public boolean getRun(){
        return isRun;
    }
}
