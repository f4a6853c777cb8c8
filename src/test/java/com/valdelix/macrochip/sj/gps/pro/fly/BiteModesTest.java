/*
 * Puts a simulated BiTe drone in the air with DeviceHost.airborne, then runs each flight mode.
 * Each mode ends with a tap that brings the drone back to HOVER. Follow me and the circle are
 * toggled by their own buttons. Waypoints are set on the map, sent, and cancelled with the same
 * button, whose label swaps between send and cancel. Modes are read from the drone's state, not
 * from the screen.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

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

/** BiTe's flight modes: follow me, the circle round the phone, waypoints and their cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class BiteModesTest {
    @Test
    public void followCircleAndWaypoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.BITE)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            // Each mode below starts from a drone that is already airborne.
            DeviceHost.airborne(screen, drone);
            // follow me: the phone's fix every 200 ms; the drone comes to it
            assertTrue(DeviceHost.followToPhone(screen, drone));
            screen.findViewById(R.id.gps_follow_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // the circle: round the phone, radius 8 m
            screen.findViewById(R.id.surround_btn).performClick();
            // The radius is entered after the circle button is tapped and must reach the drone
            // unchanged, as 8.
            DeviceHost.radius(8);
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.CIRCLE));
            assertEquals(8, drone.circleRadius);
            // Index 1 of the circle centre holds the latitude, which must match the phone's to
            // within 0.00001.
            assertEquals(Phone.LATITUDE, drone.circleCentre[1], 0.00001);
            screen.findViewById(R.id.surround_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // two waypoints from the map; the button then cancels them
            DeviceHost.twoWaypoints(screen);
            Button send = screen.findViewById(R.id.marker_send_btn);
            send.performClick();
            // Sending waypoints takes the same slide step as take-off; the cancel tap below does
            // not.
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.waypoints.size() == 2 && drone.mode == Drone.Mode.WAYPOINTS));
            // After a send the button reads cancel, and after the cancel it reads send again, both
            // taken from the app's own strings.
            assertEquals(app.getString(R.string.cancel), send.getText().toString());
            send.performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            assertEquals(app.getString(R.string.send), send.getText().toString());
        }
    }
}
