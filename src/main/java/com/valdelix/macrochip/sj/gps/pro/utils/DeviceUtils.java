/*
 * Reports whether the device has a GPS location provider by checking LocationManager's full
 * provider list, which includes disabled providers.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

public class DeviceUtils {
    /**
     * 检查设备是否支持此功能
     */
    public static boolean isSupport(Context context) {
        if (!hasGPSDevice(context)) {
            return false;
        }
        return true;
    }


    /**
     * 判断是否具有GPS模块
     */
    private static boolean hasGPSDevice(Context context) {
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service or a null provider list counts as no GPS.
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }


}
