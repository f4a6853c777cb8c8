/*
 * Connects a SHIJI drone that reports itself as LH189Pro and checks that the app classes it as
 * drone 3 and shows the PTZ button. It then uses the PTZ popup to calibrate, and the roll popup to
 * step the roll trim up and back down by PTZ_TRIM_VALUE.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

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

/** The PTZ of drone 3: its panel calibrates it, and the roll and pitch trims step it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PtzTest {
    @Test
    public void ptzPanelCalibratesAndTrims() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            // The model is set before joining Wi-Fi so that it is in place when the app first
            // detects the drone.
            drone.model = "LH189Pro";
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            // the welcome screen hears the model
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            // 3 is the MyApplication.drone value this model must give.
            assertEquals(3, MyApplication.drone);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_ptz_rl).getVisibility());
            screen.findViewById(R.id.btn_ptz).performClick();
            View panel = shadowOf(app).getLatestPopupWindow().getContentView();
            panel.findViewById(R.id.calibration_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.ptzCalibrated));
            panel.findViewById(R.id.roll_btn).performClick();
            // The roll button opens a second popup, which becomes the latest one.
            View roll = shadowOf(app).getLatestPopupWindow().getContentView();
            // The trim is read before the click, so the checks hold whatever value earlier steps
            // left.
            int before = MyApplication.PTZ_ROLL_TRIM;
            roll.findViewById(R.id.add_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.ptzRollTrim == before + MyApplication.PTZ_TRIM_VALUE));
            roll.findViewById(R.id.reduce_btn).performClick();
            // One reduce must undo the one add, bringing the drone back to the starting trim.
            assertTrue(DeviceHost.await(() -> drone.ptzRollTrim == before));
        }
    }
}
