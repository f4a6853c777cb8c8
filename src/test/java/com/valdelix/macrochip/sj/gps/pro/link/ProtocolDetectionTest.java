/*
 * Runs one simulated drone per flight protocol in turn and checks that the analysis listener
 * receives that protocol's code and that MyApplication.protocol names it. A single
 * DeviceHost.Codes collector is registered once and cleared for each case, so each wait sees only
 * codes from the current drone. Wi-Fi is joined only for the first drone. After each drone closes,
 * the main looper is advanced past the search delay so the next drone is found on the same link.
 */
package com.valdelix.macrochip.sj.gps.pro.link;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.mode.ProtocolEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Each flight protocol is told by its frames and its telemetry reaches the screen. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolDetectionTest {
    @Test
    public void eachProtocolIsRecognisedFromTheDevicesFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.Codes codes = new DeviceHost.Codes();
        MyApplication.getInstance().setAnalysisListener(codes);
        // Each row holds the simulator's protocol, the enum the app should settle on, and the
        // listener code expected for it.
        Object[][] cases = {
                {Drone.Protocol.SHIJI, ProtocolEnum.SHIJI, 4033},
                {Drone.Protocol.BITE, ProtocolEnum.BiTe, 8004},
                {Drone.Protocol.VISON, ProtocolEnum.VISON, 4000},
                {Drone.Protocol.HY, ProtocolEnum.HY, 3000},
        };
        boolean wifi = false;
        for (Object[] c : cases) {
            codes.codes.clear();
            try (Drone drone = new Drone((Drone.Protocol) c[0])) {
                if (!wifi) {
                    Phone.joinWifi(app);
                    wifi = true;
                }
                assertTrue(c[0] + " frames", DeviceHost.await(() -> codes.codes.contains((Integer) c[2])));
                assertTrue(c[0] + " protocol", MyApplication.protocol == c[1]);
                if (c[1] == ProtocolEnum.HY) {
                    // the HY flight controller's version answers the app's query
                    assertTrue(DeviceHost.await(() -> MyApplication.lgDroneType.equals("H818")));
                }
            }
            // the device is gone: after 10 s the app looks for a device again
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Eleven seconds passes the ten-second wait with a second to spare, so the next row's
            // drone is met by a fresh search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
    }
}
