package com.valdelix.baselibrary.egl.filter.type;

/** Colour filter of the live picture; SOURCE shows it unchanged. */
public enum FilterType {
    NONE,
    SOURCE
}
