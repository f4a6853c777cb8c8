/*
 * Reads what a simulated BiTe drone reports and checks how ControlActivity shows it. That covers
 * the distance text, the battery icon, the flight-mode alert once in the air, and the low-power
 * hint after the drone's battery value drops. Expected values are worked out from the drone
 * object. Each screen value is awaited, because it arrives with the drone's telemetry.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/** What the BiTe drone tells: flight data, battery, flight mode, low power. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class BiteTelemetryTest {
    @Test
    public void telemetryModeAndLowPower() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.BITE)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            TextView data = screen.findViewById(R.id.plane_distance_info_tv);
            // Rounded to one decimal and cast to float so it prints as the screen does. For
            // example, 12.34 gives round(123.4) = 123 and then 12.3, so the text must start with
            // "D:12.3 ". A distance of 12.0 prints as "12.0".
            String distance = String.format("D:%s ", (float) (Math.round(drone.distanceToPhone() * 10) / 10.0));
            assertTrue(DeviceHost.await(() -> data.getText().toString().startsWith(distance)));
            ImageView battery = screen.findViewById(R.id.plane_v_iv);
            // The icon is identified by the drawable resource it was created from: level 4 before
            // any change.
            assertEquals(R.drawable.ic_plane_v_4, shadowOf(battery.getDrawable()).getCreatedFromResId());
            // in the air the mode is shown
            screen.findViewById(R.id.show_control_btn).performClick();
            screen.findViewById(R.id.unlock_btn).performClick();
            // Unlock and take-off are tapped in turn, with no wait on the drone between them.
            screen.findViewById(R.id.to_fly_btn).performClick();
            DeviceHost.slide();
            TextView alert = screen.findViewById(R.id.plane_alert_tv);
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals(app.getString(R.string.fly_mode))));
            // low power: the hint shows, the battery icon drops
            View lowPower = screen.findViewById(R.id.low_power);
            // Lowering the drone's battery value to 35 must show the low-power view and switch the
            // icon to level 1.
            drone.battery = 35;
            assertTrue(DeviceHost.await(() -> lowPower.getVisibility() == View.VISIBLE));
            assertEquals(R.drawable.ic_plane_v_1, shadowOf(battery.getDrawable()).getCreatedFromResId());
        }
    }
}
