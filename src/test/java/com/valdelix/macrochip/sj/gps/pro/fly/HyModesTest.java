/*
 * Drives the HY control screen through follow me, surround and a two-waypoint route against the
 * test's Drone object. Each step is checked twice: on the screen's alert text and on the drone's
 * own mode, position or parameters. The phone is set up and joined to the drone's Wi-Fi before the
 * screen is taken, and the drone is put in the air first, since every mode here starts from
 * flight. Each mode is switched off back to HOVER, which is the state the next mode starts from.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HY's flight modes from the screen: follow me, surround, and the waypoints sent from the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HyModesTest {
    @Test
    public void followSurroundAndWaypoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // The drone is opened in try-with-resources, so it is closed when the block ends, whether
        // or not an assertion fails.
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            // Waiting until the app reports a device keeps the screen steps from running before
            // the link is up.
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = DeviceHost.controlScreen(HyControlActivity.class).get();
            DeviceHost.airborne(screen, drone);
            TextView alert = screen.findViewById(R.id.plane_alert_tv);
            // follow me: the drone comes to the phone, which has a fix
            Phone.fix(app);
            // The follow panel is opened before its follow button is pressed, and slide() is then
            // called to start the mode.
            screen.findViewById(R.id.show_follow_btn).performClick();
            screen.findViewById(R.id.gps_follow_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals(app.getString(R.string.follow_mode))));
            // The limit is 40 s here because the drone must fly all the way to the phone; being
            // within 2 m of it counts as arrived.
            assertTrue(DeviceHost.await(() -> drone.distanceToPhone() < 2, 40000));
            // A second press on the same button ends follow me, which the drone shows by going
            // back to HOVER.
            screen.findViewById(R.id.gps_follow_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // surround: radius 5 m
            screen.findViewById(R.id.surround_btn).performClick();
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals(app.getString(R.string.cycle_mode))));
            // No radius is picked here, unlike the SHIJI and VISON tests, and the drone still gets
            // 5 m.
            assertEquals(5, drone.circleRadius);
            // the cancel pulse of the follow has ended (after a second): a new one can start
            DeviceHost.await(() -> false, 2500);
            screen.findViewById(R.id.surround_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // two waypoints from the map, acknowledged one by one, then flown
            DeviceHost.twoWaypoints(screen);
            screen.findViewById(R.id.marker_send_btn).performClick();
            DeviceHost.slide();
            // Both waypoints must have arrived and the drone must be in WAYPOINTS before the alert
            // is checked.
            assertTrue(DeviceHost.await(() -> drone.waypoints.size() == 2 && drone.mode == Drone.Mode.WAYPOINTS));
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals(app.getString(R.string.point_mode))));
            // The whole route is allowed 60 s, and HOVER marks its end.
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER, 60000));
            // The drone should stop at the last waypoint, 0.0001 degrees of longitude past the
            // phone, to within 0.00001.
            assertEquals(Phone.LONGITUDE + 0.0001, drone.longitude, 0.00001);
        }
    }
}
