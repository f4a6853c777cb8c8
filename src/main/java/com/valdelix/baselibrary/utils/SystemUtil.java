/*
 * The phone's brand name, as given by Build.BRAND.
 */
package com.valdelix.baselibrary.utils;

import android.os.Build;

public class SystemUtil {
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
