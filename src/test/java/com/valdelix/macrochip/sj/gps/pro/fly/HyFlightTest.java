package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Flying the HY drone: unlock, take-off, the sticks, the tracking turn, two returns home cancelled, return home and landing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HyFlightTest {
    @Test
    public void hyDroneFliesByTheScreensCommandsAndSticks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = Robolectric.buildActivity(HyControlActivity.class).setup().get();
            screen.findViewById(R.id.show_control_btn).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.right_rv).getVisibility());
            screen.findViewById(R.id.unlock_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.armed));
            screen.findViewById(R.id.to_fly_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.flying));
            TextView info = screen.findViewById(R.id.plane_distance_info_tv);
            assertTrue(DeviceHost.await(() -> drone.height >= 1.5 && info.getText().toString().contains("H:1.")));
            // the right stick forward flies the drone north
            assertTrue(DeviceHost.flyNorth(screen, drone));
            // the left stick fully right turns the drone; a tracking box around the picture's bar
            // turns it toward the bar
            assertTrue(DeviceHost.moves(screen, R.id.left_rv, 200, 100, () -> (drone.yaw + 180) % 360, 1));
            assertTrue(DeviceHost.turnsToTrackedBar(screen, drone));
            // two returns home, each cancelled by a second tap
            for (int i = 0; i < 2; i++) {
                screen.findViewById(R.id.go_home_btn).performClick();
                DeviceHost.slide();
                assertTrue(DeviceHost.await(() -> drone.returning));
                screen.findViewById(R.id.go_home_btn).performClick();
                assertTrue(DeviceHost.await(() -> !drone.returning));
                // the cancel is a 1 s pulse
                DeviceHost.await(() -> false, 1500);
            }
            // return home: the return mode shows and the drone comes back and lands
            screen.findViewById(R.id.go_home_btn).performClick();
            DeviceHost.slide();
            TextView alert = screen.findViewById(R.id.plane_alert_tv);
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals(app.getString(R.string.return_mode))));
            assertTrue(DeviceHost.await(() -> !drone.flying, 60000));
            assertEquals(0, drone.height, 0.0);
        }
    }
}
