package com.valdelix.macrochip.mode;

/**
 * Lg plane state of the DFD flight controller: only the native codec reads it in this version.
 */
public class LGPlaneDFDBean {
}
