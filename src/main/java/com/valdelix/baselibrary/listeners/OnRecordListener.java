package com.valdelix.baselibrary.listeners;

/**
 * Start and stop of a recording; callers override only what they need, errors are logged.
 */
public abstract class OnRecordListener {
    public abstract void onStart();

    public abstract void onStop();

    public void onError(Throwable throwable) {
        com.valdelix.baselibrary.utils.LogUtils.e("record error", throwable);
    }
}
