package com.valdelix.sdk;

/**
 * One frame taken from the native stream buffer: only the native library reads it in this
 * version.
 */
public class FHFrameInfo {
}
