/*
 * Checks what ControlActivity shows from a SHIJI drone's reports. The reports covered are the
 * distance line and GPS level, a drone prompt shown as an alert dialog that closes when the prompt
 * clears, the return-home alert that empties after landing, and the low-power hint, which also
 * blocks follow me. Values are set on the Drone object and the screen is polled until it shows
 * them. The prompt is checked on the ground; the later sections run after airborne.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the SHIJI drone tells: flight data, GPS level, its alerts, its prompts and low power. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShijiTelemetryTest {
    @Test
    public void telemetryAlertsPromptsAndLowPower() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            TextView data = screen.findViewById(R.id.plane_distance_info_tv);
            // The expected text is rounded the way the screen is checked to show it, to one
            // decimal as a float: 12.34 m gives round(123.4) = 123, then 12.3, so the line must
            // start with "D:12.3 ".
            String distance = String.format("D:%s ", (float) Math.round(drone.distanceToPhone() * 10) / 10f);
            assertTrue(DeviceHost.await(() -> data.getText().toString().startsWith(distance)));
            // The GPS level from the drone is shown as plain text, here 15.
            assertEquals("15", ((TextView) screen.findViewById(R.id.tv_gps_status)).getText().toString());
            // a prompt of the drone (0..6), then none
            drone.prompt = 2;
            assertTrue(DeviceHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Prompt 2".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
            // The same dialog object is kept, so its closing can be seen after the prompt is set
            // to -1, even if another dialog becomes the latest.
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            drone.prompt = -1;
            assertTrue(DeviceHost.await(() -> !prompt.isShowing()));
            // the alert of a return home, cleared when the drone has landed
            DeviceHost.airborne(screen, drone);
            screen.findViewById(R.id.go_home_btn).performClick();
            DeviceHost.slide();
            TextView alert = screen.findViewById(R.id.plane_alert_tv);
            assertTrue(DeviceHost.await(() -> alert.getText().toString().equals("Return home")));
            assertTrue(DeviceHost.await(() -> !drone.flying, 60000));
            // After landing the alert is cleared to empty text, not replaced by another message.
            assertTrue(DeviceHost.await(() -> alert.getText().length() == 0));
            // low power: the hint shows, and follow me is refused
            View lowPower = screen.findViewById(R.id.low_power);
            // The hint is GONE before the battery drops, so the later VISIBLE must come from the
            // new value.
            assertEquals(View.GONE, lowPower.getVisibility());
            // A battery of 35 is enough to bring up the hint.
            drone.battery = 35;
            assertTrue(DeviceHost.await(() -> lowPower.getVisibility() == View.VISIBLE));
            screen.findViewById(R.id.show_follow_btn).performClick();
            screen.findViewById(R.id.gps_follow_btn).performClick();
            // The follow press is refused with the low-power toast instead of starting the mode.
            assertEquals(app.getString(R.string.low_power_hint), ShadowToast.getTextOfLatestToast());
        }
    }
}
