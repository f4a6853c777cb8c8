package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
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

/** BiTe sends the bars until the drone answers, then asks the drone for them and saves its answer. */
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
            int height = ((SeekBar) settings.findViewById(R.id.altitude_sb)).getProgress() + 10;
            int distance = ((SeekBar) settings.findViewById(R.id.distance_sb)).getProgress() + 10;
            settings.findViewById(R.id.save_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.maxHeight == height && drone.maxDistance == distance));
            // read back from the drone and saved as it answered
            assertTrue(DeviceHost.await(() -> drone.received.stream().anyMatch(c -> c.startsWith("42543c0170"))));
            assertTrue(DeviceHost.await(() -> new SettingSPUtils(app).getDistance() == distance));
            assertEquals(height, new SettingSPUtils(app).getFlyAltitude());
        }
    }
}
