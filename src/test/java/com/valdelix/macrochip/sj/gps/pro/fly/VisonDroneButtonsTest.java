package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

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

/** The VISON drone's remote takes a photo and starts and stops a recording on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VisonDroneButtonsTest {
    @Test
    public void photoAndRecordFromTheDrone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.VISON)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            VisonControlActivity screen = DeviceHost.controlScreen(VisonControlActivity.class).get();
            DeviceHost.await(() -> false, 500);
            drone.shutter = true;
            assertTrue(DeviceHost.await(() -> drone.received.contains("photo_original")));
            drone.shutter = false;
            View clock = screen.findViewById(R.id.video_time_chr);
            drone.recording = true;
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.VISIBLE));
            drone.recording = false;
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.INVISIBLE));
        }
    }
}
