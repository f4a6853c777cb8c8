/*
 * Runs the shared remote-button test of DroneButtonsCase against an HY-protocol drone on
 * HyControlActivity.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The HY drone's remote buttons, from its telemetry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HyDroneButtonsTest extends DroneButtonsCase {
    /**
     * Only picks the protocol and the screen class that the shared test opens.
     */
    public HyDroneButtonsTest() {
        super(Drone.Protocol.HY, HyControlActivity.class);
    }
}
