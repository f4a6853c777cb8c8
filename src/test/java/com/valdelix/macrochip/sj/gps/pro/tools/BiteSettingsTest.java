/*
 * Checks the BiTe settings round trip on ControlActivity. The limits chosen on the popup's bars
 * reach the drone, and the app then reads them back and stores the drone's answer in
 * SettingSPUtils. When the popup is reopened, it shows the stored distance and bar position.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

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

/** BiTe sends the bars until the drone answers, then asks the drone for them and saves its answer: reopened, the bars show what was set. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class BiteSettingsTest {
    @Test
    public void limitsAreSetThenReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.BITE)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            screen.findViewById(R.id.setting_btn).performClick();
            View settings = shadowOf(app).getLatestPopupWindow().getContentView();
            SeekBar distanceBar = settings.findViewById(R.id.distance_sb);
            // Distance progress 721 is expected as 1462 on the drone and in settings. Together
            // with 190 and 400 in FlightSettingsTest, both pairs fit 2 × progress + 20.
            distanceBar.setProgress(721);
            TextView distanceText = settings.findViewById(R.id.distance_tv);
            // Altitude is left as found, and the expected metres are the bar's progress plus 10.
            int height = ((SeekBar) settings.findViewById(R.id.altitude_sb)).getProgress() + 10;
            settings.findViewById(R.id.save_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.maxHeight == height && drone.maxDistance == 1462));
            // read back from the drone and saved as it answered: the same distance when reopened
            assertTrue(DeviceHost.await(() -> drone.received.stream().anyMatch(c -> c.startsWith("42543c0170"))));
            // This is awaited because the stored value comes from the drone's answer, which
            // arrives after the query.
            assertTrue(DeviceHost.await(() -> new SettingSPUtils(app).getDistance() == 1462));
            assertEquals(height, new SettingSPUtils(app).getFlyAltitude());
            shadowOf(app).getLatestPopupWindow().dismiss();
            screen.findViewById(R.id.setting_btn).performClick();
            assertEquals("1462", distanceText.getText().toString());
            assertEquals(721, distanceBar.getProgress());
        }
    }
}
