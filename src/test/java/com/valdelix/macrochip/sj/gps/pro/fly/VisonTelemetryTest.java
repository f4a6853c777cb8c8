/*
 * Checks how VisonControlActivity reflects a VISON drone's reports. These are a model that makes
 * the PTZ controls visible, the distance line and GPS level, both battery icons, the steps of the
 * compass calibration dialog, and the low-battery hint, which also blocks tracking. The model is
 * set before joining Wi-Fi, and the screen is opened only once the app's drone value is 3. title
 * and message read a dialog's text views and give an empty string when there is no dialog or no
 * such view, so polling can start before any dialog exists.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the VISON drone tells: its type, flight data, battery, the compass calibration, low battery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VisonTelemetryTest {
    @Test
    public void typeTelemetryCalibrationAndLowBattery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.VISON)) {
            // The model is set before joinWifi so it is in place when the app first detects the
            // drone.
            drone.model = "LH189Pro";
            Phone.joinWifi(app);
            // Besides the device, MyApplication.drone must read 3 before the screen is opened.
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice() && MyApplication.drone == 3));
            VisonControlActivity screen = DeviceHost.controlScreen(VisonControlActivity.class).get();
            // the drone with a PTZ
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_ptz_rl).getVisibility());
            TextView data = screen.findViewById(R.id.plane_distance_info_tv);
            // Rounded to one decimal as a double, then cast: 7.25 m gives round(72.5) = 73, then
            // 7.3, so the line must start with "D:7.3 ".
            String distance = String.format("D:%s ", (float) (Math.round(drone.distanceToPhone() * 10) / 10.0));
            assertTrue(DeviceHost.await(() -> data.getText().toString().startsWith(distance)));
            assertEquals("12", ((TextView) screen.findViewById(R.id.tv_gps_status)).getText().toString());
            ImageView battery = screen.findViewById(R.id.plane_v_iv);
            // Both the drone and the remote battery icons start at drawable level 5.
            assertEquals(5, battery.getDrawable().getLevel());
            assertEquals(5, ((ImageView) screen.findViewById(R.id.remote_control_v_iv)).getDrawable().getLevel());
            // the compass calibration: turned flat, then upright, then done
            drone.calibration = 2;
            assertTrue(DeviceHost.await(() -> title(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.calibration_title_level))));
            Dialog flat = ShadowDialog.getLatestDialog();
            drone.calibration = 4;
            // Value 4 must bring the vertical title, and the flat dialog kept above must be
            // closed.
            assertTrue(DeviceHost.await(() -> title(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.calibration_title_vartical))));
            assertTrue(!flat.isShowing());
            drone.calibration = 0;
            // Value 0 ends the calibration, and the latest dialog's message must say it is
            // complete.
            assertTrue(DeviceHost.await(() -> app.getString(R.string.calibration_complete).equals(message(ShadowDialog.getLatestDialog()))));
            // low battery: the hint shows, the battery icon drops
            drone.battery = 35;
            assertTrue(DeviceHost.await(() -> screen.findViewById(R.id.low_power).getVisibility() == View.VISIBLE));
            // The same battery icon drops from level 5 to 2 for a battery of 35.
            assertEquals(2, battery.getDrawable().getLevel());
            // and tracking is refused
            screen.findViewById(R.id.track_btn).performClick();
            // The tracking press is refused with the low-power toast.
            assertEquals(app.getString(R.string.low_power_hint), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Returns the tv_title text, or "" when the dialog is null or has no such view, so equals can
     * be called while no dialog is up.
     */
    private static String title(Dialog dialog) {
        TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_title);
        return title == null ? "" : title.getText().toString();
    }

    /**
     * Same as title, for the tv_message view.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }
}
