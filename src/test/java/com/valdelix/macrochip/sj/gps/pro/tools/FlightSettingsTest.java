/*
 * Checks the HY flight-limit popup. In novice mode the altitude bar is locked, and leaving novice
 * mode needs a confirmation. A height over 120 m needs the warning accepted. Saving sends the
 * limits, closes the popup once the drone acknowledges, and stores the values in SettingSPUtils.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Flight limits: out of novice mode, above 120 m with the warning, saved once the drone acknowledges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FlightSettingsTest {
    @Test
    public void limitsAreSavedWhenTheDroneAcknowledges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = DeviceHost.controlScreen(HyControlActivity.class).get();
            screen.findViewById(R.id.setting_btn).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            View settings = popup.getContentView();
            SeekBar altitude = settings.findViewById(R.id.altitude_sb);
            // Novice mode is on at the start, so the altitude bar is disabled.
            assertFalse(altitude.isEnabled());
            // leaving novice mode asks first
            ((Switch) settings.findViewById(R.id.novice_switch)).setChecked(false);
            // Unchecking the switch only opens the question; the bar unlocks after the positive
            // button and a looper idle.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(altitude.isEnabled());
            // 150 m: the warning, accepted
            altitude.setProgress(140);
            View warning = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn);
            assertTrue(warning.isShown());
            warning.performClick();
            ((SeekBar) settings.findViewById(R.id.distance_sb)).setProgress(190);
            // The log is cleared so that the check for the 680a prefix below can only match what
            // this save sent.
            drone.received.clear();
            settings.findViewById(R.id.save_btn).performClick();
            // The popup closing is the sign that the drone acknowledged, and the checks after it
            // rely on that.
            assertTrue(DeviceHost.await(() -> !popup.isShowing()));
            assertTrue(drone.received.stream().anyMatch(c -> c.startsWith("680a")));
            // the bars' values reach the drone
            assertEquals(150, drone.maxHeight);
            assertEquals(400, drone.maxDistance);
            SettingSPUtils saved = new SettingSPUtils(app);
            assertEquals(150, saved.getFlyAltitude());
            assertEquals(400, saved.getDistance());
            // Novice mode stays off after saving, as set before the bars were moved.
            assertFalse(saved.isNovice());
        }
    }
}
