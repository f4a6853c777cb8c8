package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.FakeMapEngine;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.host.ShadowMapView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.ws.maplibrary.CustomMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Flying the SHIJI drone: unlock, take-off (home marked on the map), the sticks each way, the tracking turn, return home and its cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShijiFlightTest {
    @Test
    public void shijiDroneFliesByTheControlFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            screen.findViewById(R.id.map_show_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            FakeMapEngine engine = ShadowMapView.engineOf((MapView) ((CustomMapView) screen.findViewById(R.id.map_layout)).getChildAt(0));
            screen.findViewById(R.id.show_control_btn).performClick();
            // the limits sent at start pause the control frames until their last try ends
            assertTrue(DeviceHost.await(() -> SettingPopupWindow.sendSetThread == null));
            screen.findViewById(R.id.unlock_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.armed));
            int markers = engine.markers.size();
            screen.findViewById(R.id.to_fly_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.height >= 1.5));
            // take-off marks home on the map
            assertTrue(DeviceHost.await(() -> engine.markers.size() > markers));
            // the right stick forward flies north; full travel each way moves the drone
            assertTrue(DeviceHost.flyNorth(screen, drone));
            assertTrue(DeviceHost.moves(screen, R.id.right_rv, 100, 200, () -> drone.latitude, -1));
            assertTrue(DeviceHost.moves(screen, R.id.right_rv, 0, 100, () -> drone.longitude, -1));
            assertTrue(DeviceHost.moves(screen, R.id.right_rv, 200, 100, () -> drone.longitude, 1));
            assertTrue(DeviceHost.moves(screen, R.id.left_rv, 0, 100, () -> (drone.yaw + 180) % 360, -1));
            assertTrue(DeviceHost.moves(screen, R.id.left_rv, 200, 100, () -> (drone.yaw + 180) % 360, 1));
            assertTrue(DeviceHost.moves(screen, R.id.left_rv, 100, 200, () -> drone.height, -1));
            assertTrue(DeviceHost.moves(screen, R.id.left_rv, 100, 0, () -> drone.height, 1));
            // a tracking box around the picture's bar: the turn toward it reaches the drone
            assertTrue(DeviceHost.turnsToTrackedBar(screen, drone));
            // return home, cancelled on a second tap
            screen.findViewById(R.id.go_home_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.returning));
            screen.findViewById(R.id.go_home_btn).performClick();
            TextView alert = screen.findViewById(R.id.plane_alert_tv);
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals("Stop return home")));
            assertFalse(drone.returning);
            // return home: back to the phone, landed, the flight recorded
            screen.findViewById(R.id.go_home_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> !drone.flying, 60000));
            FlightDao flights = new FlightDao(app);
            assertTrue(DeviceHost.await(() -> flights.getAll().size() == 1));
            assertEquals(0, drone.height, 0.0);
        }
    }
}
