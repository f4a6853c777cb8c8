/*
 * Flies a simulated BiTe drone through one whole flight on ControlActivity, awaiting the drone's
 * own state after each tap. The steps are unlock, take-off, a stick move north, a return home
 * cancelled by a second tap, and a landing. After landing, the flight store must hold at least one
 * flight. Take-off, return home and landing are each followed by DeviceHost.slide(); the cancel
 * tap is not.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Flying the BiTe drone: unlock, take-off, the sticks, return home and its cancel, landing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class BiteFlightTest {
    @Test
    public void biteDroneFliesByItsFramesAndCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.BITE)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            screen.findViewById(R.id.show_control_btn).performClick();
            screen.findViewById(R.id.unlock_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.armed));
            screen.findViewById(R.id.to_fly_btn).performClick();
            DeviceHost.slide();
            // Take-off counts as done only once the drone is at least 1.5 high and no longer
            // reports taking off.
            assertTrue(DeviceHost.await(() -> drone.height >= 1.5 && !drone.takingOff));
            // the right stick forward flies north
            assertTrue(DeviceHost.flyNorth(screen, drone));
            // return home, cancelled on a second tap
            screen.findViewById(R.id.go_home_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.returning));
            screen.findViewById(R.id.go_home_btn).performClick();
            // The cancel must end the return while the drone stays in the air.
            assertTrue(DeviceHost.await(() -> !drone.returning));
            assertTrue(drone.flying);
            // landing ends the flight, which is recorded
            screen.findViewById(R.id.to_land_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> !drone.flying));
            // A new FlightDao over the app reads back the stored flights, which must not be empty
            // after the landing.
            FlightDao flights = new FlightDao(app);
            assertFalse(flights.getAll().isEmpty());
        }
    }
}
