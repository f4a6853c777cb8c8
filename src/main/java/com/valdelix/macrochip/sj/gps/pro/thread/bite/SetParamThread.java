/*
 * Resends the three values given at construction through ConvertUtils.setParam every 200 ms until
 * cancel(). The values have no setters, so sending different ones needs a new thread.
 */
package com.valdelix.macrochip.sj.gps.pro.thread.bite;

import com.valdelix.macrochip.sj.gps.pro.utils.ConvertUtils;

public class SetParamThread extends Thread {

    private boolean isRun = true;
    private int distance;
    private int high;
    private int backHeight;

    public SetParamThread(int distance, int high, int backHeight) {
        this.distance = distance;
        this.high = high;
        this.backHeight = backHeight;
    }

    @Override
    public void run() {
        while (isRun) {
            // Each value goes out as two bytes, so only its low 16 bits reach the packet.
            ConvertUtils.getInstance().setParam(distance, high, backHeight);
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }

    public boolean getRun(){
        return isRun;
    }
}
