/*
 * Turns on hand detection on the HY control screen, confirms it with a slide, and sets the
 * simulated drone's handGesture value to drive it. It then checks the countdown text and the photo
 * and record commands the drone receives.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Hand gestures: an open palm takes a photo after the countdown, a fist starts recording. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HandGestureTest {
    @Test
    public void palmTakesAPhotoAndFistRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = DeviceHost.controlScreen(HyControlActivity.class).get();
            screen.findViewById(R.id.detector_hand_btn).performClick();
            DeviceHost.slide();
            drone.handGesture = 1;
            // 3, 2, 1: the countdown shows, then the photo is taken
            assertTrue(DeviceHost.await(() -> "3".contentEquals(((android.widget.TextView) screen.findViewById(R.id.hand_count_down_tv)).getText())));
            // The gesture value changes once the countdown starts, yet the photo must still
            // follow, so the countdown runs on its own once begun.
            drone.handGesture = -1;
            assertTrue(DeviceHost.await(() -> drone.received.contains("photo_original")));
            // A new gesture value after the photo leads to the recording command.
            drone.handGesture = 0;
            assertTrue(DeviceHost.await(() -> drone.received.contains("record_start")));
        }
    }
}
