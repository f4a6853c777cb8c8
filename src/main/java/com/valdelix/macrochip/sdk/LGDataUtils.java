/*
 * Loads the LGDataUtils native library when the class initializes and exposes static native
 * converters between byte arrays and bean objects from the mode package. A method that takes a
 * byte[] returns a bean built from those bytes, and a method that takes a bean returns a byte
 * array. Fly-line, cycle and setting data have converters in both directions, control beans
 * convert only to bytes, and plane, GPS, info and test data convert only from bytes. All
 * conversion happens in native code, and the Java side holds no state.
 */
package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGGetCycleBean;
import com.valdelix.macrochip.mode.LGGetFlyLineBean;
import com.valdelix.macrochip.mode.LGGetSettingBean;
import com.valdelix.macrochip.mode.LGInfo3BHyBean;
import com.valdelix.macrochip.mode.LGInfo3HyBean;
import com.valdelix.macrochip.mode.LGPlaneBean;
import com.valdelix.macrochip.mode.LGPlaneDFDBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.LGSettingBean;
import com.valdelix.macrochip.mode.LGTestBean;

public class LGDataUtils {

    static {
        // Must succeed before any converter is called; a missing library makes class
        // initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("LGDataUtils");
    }

    public static native String getVersion();

    public static native LGPlaneBean convertGetPlaneInfo(byte[] data);

    public static native LGPlaneHyBean convertGetPlaneHyInfo(byte[] data);

    public static native LGPlaneDFDBean convertGetPlaneDFDInfo(byte[] data);

    public static native LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] data);

    public static native byte[] convertControl(LGControlBean data);

    public static native byte[] convertFlyLine(LGFlyLineBean data);

    public static native byte[] convertCycle(LGCycleBean data);

    public static native LGGetFlyLineBean convertGetFlyLine(byte[] data);

    public static native LGGetCycleBean convertGetCycle(byte[] data);

    public static native LGGetSettingBean converGetSetInfo(byte[] data);

    public static native byte[] converSetInfo(LGSettingBean data);

    public static native byte[] convertHyControl(LGControlHyBean data);

    public static native LGInfo3HyBean convertGetHyInfo3(byte[] data);

    public static native LGInfo3BHyBean convertGetHyInfo3B(byte[] data);

    public static native LGTestBean convertGetTestInfo(byte[] data);
}
