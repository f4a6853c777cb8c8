package com.valdelix.macrochip.sj.gps.pro;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the program under Robolectric: ./start [view ids to tap ...] */
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.logging", "stdout");
        System.setProperty("taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(StartProgram.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "program ran" : "program failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
