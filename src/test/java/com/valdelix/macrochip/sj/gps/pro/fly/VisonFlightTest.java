/*
 * Flies a VISON drone three times from VisonControlActivity. The first flight climbs, flies north,
 * comes back by return home and is recorded. The second also ends in return home. The third is
 * landed from the screen, after which the drone must be disarmed. Every flight is allowed up to 60
 * s to come back, and the second and third take off through DeviceHost.takeOff instead of the
 * button presses of the first.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Flying the VISON drone: unlock, take-off, the sticks, return home; a second flight returns home again, a third lands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VisonFlightTest {
    @Test
    public void visonDroneFliesByTheControlFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.VISON)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            VisonControlActivity screen = DeviceHost.controlScreen(VisonControlActivity.class).get();
            // The control panel is shown first, and the unlock and take-off buttons are then
            // pressed.
            screen.findViewById(R.id.show_control_btn).performClick();
            screen.findViewById(R.id.unlock_btn).performClick();
            // Take-off is pressed only after the drone reports armed.
            assertTrue(DeviceHost.await(() -> drone.armed));
            screen.findViewById(R.id.to_fly_btn).performClick();
            DeviceHost.slide();
            TextView alert = screen.findViewById(R.id.plane_alert_tv);
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals(app.getString(R.string.fly_mode))));
            // Height alone is not enough: takingOff must also be false, so the climb is over
            // before the stick is moved.
            assertTrue(DeviceHost.await(() -> drone.height >= 1.5 && !drone.takingOff));
            // the right stick forward flies north
            assertTrue(DeviceHost.flyNorth(screen, drone));
            // return home: back to the phone, landed, locked, the flight recorded
            screen.findViewById(R.id.go_home_btn).performClick();
            DeviceHost.slide();
            // The alert must name return mode before the wait for landing begins.
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals(app.getString(R.string.return_mode))));
            assertTrue(DeviceHost.await(() -> !drone.flying, 60000));
            FlightDao flights = new FlightDao(app);
            // Exactly one record after the first landing; the later flights are not counted.
            assertTrue(DeviceHost.await(() -> flights.getAll().size() == 1));
            // a second flight, brought back by a second return home
            DeviceHost.takeOff(screen, drone);
            assertTrue(DeviceHost.flyNorth(screen, drone));
            screen.findViewById(R.id.go_home_btn).performClick();
            DeviceHost.slide();
            // For the second flight the drone's own returning flag is checked instead of the alert
            // text.
            assertTrue(DeviceHost.await(() -> drone.returning));
            assertTrue(DeviceHost.await(() -> !drone.flying, 60000));
            // a third flight, landed from the screen
            DeviceHost.takeOff(screen, drone);
            screen.findViewById(R.id.to_land_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.landing));
            assertTrue(DeviceHost.await(() -> !drone.flying));
            // A landing from the screen leaves the drone disarmed.
            assertFalse(drone.armed);
        }
    }
}
