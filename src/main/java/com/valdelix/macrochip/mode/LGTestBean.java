package com.valdelix.macrochip.mode;

/**
 * Lg factory test report of the LG flight controller: only the native codec reads it in this version.
 */
public class LGTestBean {
}
