// Stand-in for the native library "vison_main" behind com.valdelix.sdk.VNDK, which cannot load on
// the JVM: a Robolectric shadow (listed in robolectric.properties) that skips System.loadLibrary.
package com.valdelix.macrochip.sj.gps.pro.host;

import com.valdelix.sdk.VNDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VNDK.class)
public class ShadowVNDK {
    /** Version of this stand-in, reported where the app logs the SDK's version. */
    public static final String VERSION = "host-1.0";

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("vison_main") is skipped
    }

    @Implementation
    protected static String getVersion() {
        return VERSION;
    }

    @Implementation
    protected static void setShowLog(boolean showLog) {
        // the native side has no log of its own here
    }
}
