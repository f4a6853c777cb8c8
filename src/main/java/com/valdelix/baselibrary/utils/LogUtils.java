/*
 * Writes log lines under one tag, each prefixed with the caller's stack frame, and formats several
 * arguments as bracketed pieces. The e, i, w and d methods pass through dispose to printLog.
 * setShowLog switches logging in this class and in the native SDK together.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

import com.valdelix.sdk.VNDK;

public class LogUtils {

    private final static String TAG ="VisonLog";
    /**
     * This shared switch is checked before any formatting, so turning it off also skips building
     * the strings.
     */
    private static boolean showLog = true;

    public static void e(Object o) {
        dispose(Log.ERROR, o);
    }

    public static void e(Object... o) {
        dispose(Log.ERROR, o);
    }

    public static void i(Object o) {
        dispose(Log.INFO, o);
    }

    public static void i(Object... o) {
        dispose(Log.INFO, o);
    }

    public static void w(Object o) {
        dispose(Log.WARN, o);
    }

    public static void d(Object o) {
        dispose(Log.DEBUG, o);
    }

    public static void d(Object... o) {
        dispose(Log.DEBUG, o);
    }

    private static void dispose(int type, Object msg) {
        if (showLog) {
            // A null message prints as "[null]" instead of throwing.
            String content = (msg != null ? msg.toString() : "[null]");
            printLog(type, content);
        }
    }

    public static void dispose(int type, Object... msgs) {
        if (showLog) {
            StringBuilder contents = null;

            // Each argument becomes "[value]", joined by spaces; for example d("order = ", 3, 1)
            // gives "[order = ] [3] [1]".
            for (Object msg : msgs) {
                if (contents == null) {
                    contents = new StringBuilder("[" + msg + "]");
                } else {
                    contents.append(" [").append(msg).append("]");
                }
            }

            printLog(type, contents.toString());

        }
    }

    private static void printLog(int type, String msg) {
        // Index 5 is taken as the caller of e, i, w or d, which holds only while the path is entry
        // method, dispose, printLog; adding or removing a layer shifts the frame that is reported.
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[5];
        StringBuilder tagName = new StringBuilder("\n" + msg);
        switch (type) {
            case Log.DEBUG:
                Log.d(TAG, traceElement.toString() + tagName);
                break;
            case Log.ERROR:
                Log.e(TAG, traceElement.toString() + tagName);
                break;
            case Log.INFO:
                Log.i(TAG, traceElement.toString() + tagName);
                break;
            case Log.WARN:
                Log.w(TAG, traceElement.toString() + tagName);
                break;
            // VERBOSE and any unknown level are written at INFO.
            case Log.VERBOSE:
            default:
                Log.i(TAG, traceElement.toString() + tagName);
        }
    }

    public static void print(Object... msgs) {
        if (showLog) {
            StringBuilder contents = null;
            for (Object msg : msgs) {
                if (contents == null) {
                    contents = new StringBuilder("[" + msg + "]");
                } else {
                    contents.append(" [").append(msg).append("]");
                }
            }
            // Unlike the other methods, this adds no caller frame.
            Log.i(TAG, contents.toString());
        }
    }

    public static void setShowLog(boolean isShowLog) {
        showLog = isShowLog;
        VNDK.setShowLog(isShowLog);
    }
}
