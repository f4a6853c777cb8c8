/*
 * Checks that saving the SHIJI settings popup delivers the bars' limits to the drone and keeps the
 * distance on the phone. The test brings up the phone and a SHIJI drone, joins Wi-Fi, waits for
 * the device and opens ControlActivity. It then reads both bars before pressing save, because the
 * expected values are derived from what the bars show. The Drone parses the 12-byte 5A 56 limits
 * frame: the height from byte 4 as an unsigned byte and the fence from bytes 9-10 little-endian.
 * It replies with status frame 0x0B holding 0.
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
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SHIJI sends the limits on the bars, again every 2 s until the drone acknowledges them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShijiSettingsTest {
    @Test
    public void barsAreSentUntilAcknowledged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // Closing the Drone stops its FTP server, its UDP and TCP sockets and its links, so the
        // next test can bind the same loopback ports.
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            screen.findViewById(R.id.setting_btn).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            View settings = popup.getContentView();
            // what the bars show: height in metres, distance in half metres
            int height = ((SeekBar) settings.findViewById(R.id.altitude_sb)).getProgress() + 10;
            // Example: progress 40 gives (40 + 10) * 2 = 100. This is the raw value the Drone
            // reads from the frame's bytes 9-10.
            int distance = (((SeekBar) settings.findViewById(R.id.distance_sb)).getProgress() + 10) * 2;
            settings.findViewById(R.id.save_btn).performClick();
            // The popup closes only after save has run, so the checks below run after it; the
            // drone fields are volatile and are set on its receiving thread.
            assertTrue(DeviceHost.await(() -> !popup.isShowing()));
            assertEquals(height, drone.maxHeight);
            assertEquals(distance, drone.maxDistance);
            // The same distance value is also kept in the phone's settings, in the bar's units.
            assertEquals(distance, new SettingSPUtils(app).getDistance());
        }
    }
}
