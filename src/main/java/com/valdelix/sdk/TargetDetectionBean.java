package com.valdelix.sdk;

/**
 * Target detection results of the native library: only the native library reads them in this
 * version.
 */
public class TargetDetectionBean {
    public static class TrackResult {
    }
}
