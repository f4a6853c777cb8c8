package com.valdelix.baselibrary.egl.util;

/** One picture on screen, or two side by side for VR glasses. */
public enum Display {
    SINGLE,
    DUAL
}
