package com.valdelix.baselibrary.log;

/**
 * How finely log files are split: one file a day, or one file a start (to the second).
 */
public enum LogSaveType {
    SECOND,
    DAY
}
