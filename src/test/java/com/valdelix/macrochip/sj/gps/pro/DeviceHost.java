package com.valdelix.macrochip.sj.gps.pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdelix.baselibrary.listeners.AnalysisListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helpers for jobs that run against the drone stand-in. */
public final class DeviceHost {
    private DeviceHost() {
    }

    /** Lets the device and the main looper run until the condition holds (at most 10 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** An AnalysisListener that keeps the codes it got, with their data. */
    public static class Codes implements AnalysisListener {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        public final List<byte[]> data = new CopyOnWriteArrayList<>();

        @Override
        public void data(int type, byte[] bytes) {
            codes.add(type);
            data.add(bytes);
        }

        public byte[] last(int code) {
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (codes.get(i) == code) {
                    return data.get(i);
                }
            }
            return null;
        }
    }
}
