package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;

/** Makes the group of real-time filters for a renderer. */
public class FilterManager {
    public static AFilterGroup getFilterGroup() {
        return new AFilterGroup();
    }
}
