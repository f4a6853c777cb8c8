/*
 * Runs the shared DroneButtonsCase checks against a VISON drone on VisonControlActivity.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VISON drone's remote buttons, from its telemetry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VisonDroneButtonsTest extends DroneButtonsCase {
    /**
     * The superclass gets the drone protocol and the activity class it opens.
     */
    public VisonDroneButtonsTest() {
        super(Drone.Protocol.VISON, VisonControlActivity.class);
    }
}
