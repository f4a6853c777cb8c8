/*
 * Repeats ConvertUtils.getSetParamData, a TCP request with command 0x70, every 200 ms until
 * cancel() clears the flag and interrupts the sleep so the loop ends.
 */
package com.valdelix.macrochip.sj.gps.pro.thread.bite;

import com.valdelix.macrochip.sj.gps.pro.utils.ConvertUtils;

public class BiteGetParamThread extends Thread {

    private boolean isRun = true;

    @Override
    public void run() {
        while (isRun) {
            ConvertUtils.getInstance().getSetParamData();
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
