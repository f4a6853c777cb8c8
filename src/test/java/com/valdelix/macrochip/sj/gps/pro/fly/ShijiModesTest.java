/*
 * Flies a SHIJI drone from ControlActivity through follow me, surround at 8 m and a two-waypoint
 * route, then lands it from the screen. Each mode is checked on the Drone object's mode and
 * values, not only on the screen. Each mode is switched back to HOVER before the next one begins.
 * The waypoint step also waits for ControlActivity's static sending thread to clear and for the
 * completion toast, which is how this screen reports the route as done.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** SHIJI's flight modes: follow me (told back by the drone), surround with its radius, waypoints; then landing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShijiModesTest {
    @Test
    public void followSurroundAndWaypoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            DeviceHost.airborne(screen, drone);
            // follow me: the phone's fix goes out every 200 ms; the drone comes to it
            assertTrue(DeviceHost.followToPhone(screen, drone));
            // Pressing follow again ends it, and HOVER confirms the drone has left the mode.
            screen.findViewById(R.id.gps_follow_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // surround with a radius of 8 m, then off
            screen.findViewById(R.id.surround_btn).performClick();
            // radius(8) picks the value after surround is pressed, and CIRCLE is then expected on
            // the drone.
            DeviceHost.radius(8);
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.CIRCLE));
            // The radius chosen on the phone reaches the drone unchanged.
            assertEquals(8, drone.circleRadius);
            screen.findViewById(R.id.surround_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // two waypoints from the map: received, flown, done
            DeviceHost.twoWaypoints(screen);
            screen.findViewById(R.id.marker_send_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.waypoints.size() == 2 && drone.mode == Drone.Mode.WAYPOINTS));
            // Waiting until the static sendPointThread is null again shows that the sending has
            // ended before the route's end is checked.
            assertTrue(DeviceHost.await(() -> ControlActivity.sendPointThread == null));
            // On this screen the end of the route is read from the completion toast rather than
            // from HOVER, and the flight is allowed 60 s.
            assertTrue(DeviceHost.await(() -> app.getString(R.string.flight_complete).equals(ShadowToast.getTextOfLatestToast()), 60000));
            // The drone should end at the last waypoint, 0.0001 degrees of longitude past the
            // phone.
            assertEquals(Phone.LONGITUDE + 0.0001, drone.longitude, 0.00001);
            // landed from the screen
            screen.findViewById(R.id.to_land_btn).performClick();
            DeviceHost.slide();
            // landing is checked first and flying going false second, so both the command and its
            // result are seen.
            assertTrue(DeviceHost.await(() -> drone.landing));
            assertTrue(DeviceHost.await(() -> !drone.flying));
        }
    }
}
