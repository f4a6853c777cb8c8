package com.valdelix.baselibrary.egl.util;

/** How the picture is zoomed: about its centre, by a variable factor. */
public enum Zoom {
    CENTER_VARIABLE
}
