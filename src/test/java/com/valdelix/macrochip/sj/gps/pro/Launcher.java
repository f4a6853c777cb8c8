/*
 * Turns the command-line words into system properties and then runs the StartProgram test through
 * JUnit, printing each failure's trace and exiting with 0 on success or 1 otherwise. Each argument
 * is split on whitespace, so one quoted argument can carry several words. The recognised flags
 * become properties, and every other word is kept, in order, as a tap.
 */
package com.valdelix.macrochip.sj.gps.pro;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the program under Robolectric: ./start [--protocol=SHIJI|BITE|HY|VISON] [--photos=N] [--usb] [--drone.field=value ...] [steps ...] */
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.logging", "stdout");
        StringBuilder taps = new StringBuilder();
        for (String arg : args) {
            for (String word : arg.trim().split("\\s+")) {
                if (word.equals("--usb")) {
                    System.setProperty("usb", "true");
                } else if (word.startsWith("--photos=")) {
                    System.setProperty("phoneMedia", word.substring("--photos=".length()));
                } else if (word.startsWith("--drone.") && word.contains("=")) {
                    // The "--" is cut off and the rest up to '=' is used as the property name, so
                    // "--drone.height=5" sets "drone.height" to "5". StartProgram later passes
                    // every property starting with "drone." to setDrone.
                    System.setProperty(word.substring(2, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
                } else if (word.startsWith("--protocol=")) {
                    System.setProperty("protocol", word.substring("--protocol=".length()));
                } else {
                    // Unmatched words such as "back" or "wait:3" are joined with single spaces.
                    // The trailing space is trimmed below, and StartProgram splits the string on
                    // spaces again.
                    taps.append(word).append(' ');
                }
            }
        }
        System.setProperty("taps", taps.toString().trim());
        Result result = JUnitCore.runClasses(StartProgram.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "program ran" : "program failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
