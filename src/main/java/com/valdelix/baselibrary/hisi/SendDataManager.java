/*
 * Resends queued command packets until the device answers. addMessage stores a packet with its
 * type byte and a counter of 0, and starts a 500 ms fixed-rate task on a single-thread scheduler
 * if none is running. On each tick the task drops entries whose counter is above 5, then raises
 * the counter of each remaining entry and writes it again. processMessage removes entries whose
 * type matches byte 4 of a received packet. Once the list is empty, the task cancels itself.
 */
package com.valdelix.baselibrary.hisi;

import com.valdelix.baselibrary.base.BaseApplication;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SendDataManager {

    private static volatile SendDataManager mInstance;

    private ScheduledExecutorService mExecutorService;
    private ScheduledFuture<?> mRepeatFuture;
    /**
     * The list is created lazily by the first addMessage, so it is null until then. processMessage
     * checks for that.
     */
    public ArrayList<ResendComBean> mCommandList;

    public static SendDataManager getInstance() {
        if (mInstance == null) {
            synchronized (SendDataManager.class) {
                if (mInstance == null) {
                    mInstance = new SendDataManager();
                }
            }
        }
        return mInstance;
    }

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            // Locks the same monitor as the synchronized methods, so queuing, reply removal and
            // resending never interleave.
            synchronized (SendDataManager.this) {
                if(mCommandList.isEmpty()){
                    // closeFuture sets mRepeatFuture to null, which lets the next addMessage
                    // schedule a new task.
                    closeFuture();
                    return;
                }
                //剔除掉发送超过5次的指令,默认5次没有收到，代表数据传递失败了
                for (int i = 0; i < mCommandList.size(); i++) {
                    ResendComBean bean = mCommandList.get(i);
                    if (bean.getCounter() > 5) {
                        mCommandList.remove(bean);
                    }
                }

                // The counter starts at 0 and rises after the check, so an entry is resent on six
                // ticks, reaching 6. The seventh tick removes it, for about three seconds of
                // retries.
                for (int i = 0; i < mCommandList.size(); i++) {
                    ResendComBean bean = mCommandList.get(i);
                    bean.setCounter(bean.getCounter() + 1);
                    BaseApplication.getInstance().writeUDPCmd(bean.getBytes());
                }
            }
        }
    };

    private SendDataManager(){
        if (mExecutorService == null || mExecutorService.isShutdown() || mExecutorService.isTerminated()) {
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
    }

    public synchronized void addMessage(byte[] byteArray, int type) {
        if (mCommandList == null) {
            mCommandList = new ArrayList<>();
        }
        mCommandList.add(new ResendComBean(byteArray, (byte) type, 0));

        // A task is scheduled only when none is running. Its first run comes 500 ms after the
        // packet was already written once by HisiCommandHelper.
        if (mRepeatFuture == null) {
            mRepeatFuture = mExecutorService.scheduleAtFixedRate(repeatTask, 500L, 500L, TimeUnit.MILLISECONDS);
        }

    }

    public synchronized void closeFuture() {
        if (mRepeatFuture != null) {
            // cancel(true) may interrupt a tick that is running.
            mRepeatFuture.cancel(true);
            mRepeatFuture = null;
        }
    }

    public void closeService() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }

    }

    /**
     * Entries are matched by type byte only, so one reply clears every pending entry of that type.
     * The incoming command must be at least 5 bytes long.
     */
    public synchronized void processMessage(byte[] command) {
        if (mCommandList == null || mCommandList.size()==0) {
            return;
        }
        byte type = command[4];
        for (int i = 0; i < mCommandList.size(); i++) {
            ResendComBean command1 = mCommandList.get(i);
            if (command1.getType()==command[4]) {
                mCommandList.remove(command1);
            }
        }
    }

}
