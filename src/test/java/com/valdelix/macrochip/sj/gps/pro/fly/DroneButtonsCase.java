package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The shutter and the record button on the drone's remote take a photo and start and stop a
 * recording on the phone, in the protocol of each subclass (one JVM each, as every device test).
 */
abstract class DroneButtonsCase {
    private final Drone.Protocol protocol;
    private final Class<? extends Activity> screenType;

    DroneButtonsCase(Drone.Protocol protocol, Class<? extends Activity> screenType) {
        this.protocol = protocol;
        this.screenType = screenType;
    }

    @Test
    public void droneButtonsPhotographAndRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(protocol)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            Activity screen = DeviceHost.controlScreen(screenType).get();
            DeviceHost.await(() -> false, 500);
            drone.shutter = true;
            assertTrue(DeviceHost.await(() -> drone.received.contains("photo_original")));
            drone.shutter = false;
            // the drone's camera starts recording: the phone records with it, and stops with it
            View clock = screen.findViewById(R.id.video_time_chr);
            drone.recording = true;
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.VISIBLE));
            drone.recording = false;
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.INVISIBLE));
        }
    }
}
