/*
 * Checks that the VISON settings popup delivers a changed altitude to the drone and stores it on
 * the phone. It follows the same setup as the SHIJI test, but uses VisonControlActivity. The Drone
 * takes the 9-byte FF FD frame with type 03: height in metres from byte 4, distance in 20 m steps
 * from byte 5 and return height from byte 6. It replies with VISON frame 05 holding 1.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** VISON sends the bars' limits each second until the drone takes them; then they are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VisonSettingsTest {
    @Test
    public void limitsAreSentUntilTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.VISON)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            VisonControlActivity screen = DeviceHost.controlScreen(VisonControlActivity.class).get();
            screen.findViewById(R.id.setting_btn).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            View settings = popup.getContentView();
            SeekBar altitude = settings.findViewById(R.id.altitude_sb);
            // Progress 40 is expected below as 50 m, so the bar's value reaches the drone offset
            // by 10.
            altitude.setProgress(40);
            settings.findViewById(R.id.save_btn).performClick();
            // Waiting for the popup to close orders the checks after save has handled the click.
            assertTrue(DeviceHost.await(() -> !popup.isShowing()));
            // what was sent is what the bars show; they are saved
            assertEquals(50, drone.maxHeight);
            // The stored altitude has to match what the drone took.
            assertEquals(50, new SettingSPUtils(app).getFlyAltitude());
        }
    }
}
