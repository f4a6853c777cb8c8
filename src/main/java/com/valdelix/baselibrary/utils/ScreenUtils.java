/*
 * Display width and height in pixels, read from the display metrics of the context's resources.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getPxWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPxHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
