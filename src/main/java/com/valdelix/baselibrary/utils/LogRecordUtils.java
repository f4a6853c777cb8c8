package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.log.LogManager;

/**
 * Flight events for the log file, echoed to the console.
 */
public class LogRecordUtils {
    public static void addLog(String log) {
        LogManager.getInstance().addLog(true, log);
    }
}
