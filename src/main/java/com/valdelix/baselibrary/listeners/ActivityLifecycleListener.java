/*
 * Tracks whether the app is in the foreground by counting activities that are started but not yet
 * stopped, and keeps a list of activities that are created but not yet destroyed. When the count
 * goes from 0 to 1 it logs the change and sends message 113. Every start also cancels any pending
 * message 110. When the count drops back to 0 it stops the RC binary log, sends 112 and schedules
 * 110 after ConfigureInfo.exitAppDelayed. Coming back to the foreground within that delay
 * therefore cancels the scheduled 110.
 */
package com.valdelix.baselibrary.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.log.RCLogUtils;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Goes up in onActivityStarted and down in onActivityStopped; 0 means no activity is visible.
     */
    private int activityCount = 0;
    private Handler handler;

    /**
     * Filled in onActivityCreated and emptied in onActivityDestroyed; getActivities hands out this
     * live list itself.
     */
    private List<Activity> activities;

    public ActivityLifecycleListener(final Handler handler) {
        this.handler = handler;
        activities = new ArrayList<>();

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(activity);
    }

    /**
     * 回调函数形式--是否处于前台
     *
     * @param activity
     */
    @Override
    public void onActivityStarted(Activity activity) {

        LogManager.getInstance().addLog("ActivityStarted:  " + activity.getLocalClassName());

        activityCount++;

        if (activityCount == 1) { // 计数为1表示是处于前台
            LogManager.getInstance().addLog("----Enter the foreground----");
            handler.sendEmptyMessage(113);
        }

        if (handler != null) {
            // Removes a 110 still pending from the last time the count reached zero, e.g. when the
            // user leaves and returns before exitAppDelayed has passed.
            handler.removeMessages(110);
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogManager.getInstance().addLog("ActivityStopped:  " + activity.getLocalClassName());

        activityCount--;
        if (activityCount == 0) { //计数为0表示是处于后台
            LogManager.getInstance().addLog("----Enter Backstage----");

            //停止rc日志
            RCLogUtils.release();

            if (handler != null) {
                handler.sendEmptyMessage(112);
                handler.sendEmptyMessageDelayed(110, ConfigureInfo.exitAppDelayed);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }


    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * finish only asks each activity to close; the list shrinks later, as onActivityDestroyed
     * fires for each of them.
     */
    public void finishActivities() {
        LogUtils.d("应用进程", getActivities().size());
        for (Activity activity : getActivities()) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
