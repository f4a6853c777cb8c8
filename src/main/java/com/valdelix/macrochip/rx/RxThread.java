package com.valdelix.macrochip.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Background work of the command senders: one-shot jobs on one thread, in the order they are
 * asked for, so a stop never overtakes the move sent before it; and timed ticks.
 */
public class RxThread {
    private static final RxThread INSTANCE = new RxThread();

    public static RxThread getInstance() {
        return INSTANCE;
    }

    public <T> Observable<T> createObservable(ObservableOnSubscribe<T> source) {
        return Observable.create(source).subscribeOn(Schedulers.single());
    }

    /** Endless ticks 0, 1, 2 ... every periodMs after initialDelayMs. */
    public Observable<Long> getObservable(long initialDelayMs, long periodMs) {
        return Observable.interval(initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** count ticks start, start+1 ... every periodMs after initialDelayMs. */
    public Observable<Long> getObservable(long start, long count, long initialDelayMs, long periodMs) {
        return Observable.intervalRange(start, count, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    public void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
