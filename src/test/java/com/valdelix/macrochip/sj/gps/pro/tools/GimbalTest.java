/*
 * Drives the camera-tilt rocker on ControlActivity against a SHIJI drone. It checks that holding
 * the rocker steps the drone's camera angle, and that the screen's mAngle field follows the angle
 * the drone reports. A report from the drone must also set where the next steps start.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.view.VRocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The gimbal rocker tilts the camera one degree a step; the drone reports the angle back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GimbalTest {
    @Test
    public void rockerTiltsTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            VRocker rocker = screen.findViewById(R.id.vtv_camera_up_down);
            // held down: the camera tilts down step by step
            DeviceHost.touch(rocker, MotionEvent.ACTION_DOWN, 10, 20);
            DeviceHost.touch(rocker, MotionEvent.ACTION_MOVE, 10, 200);
            assertTrue(DeviceHost.await(() -> drone.cameraAngle >= 5));
            DeviceHost.touch(rocker, MotionEvent.ACTION_UP, 10, 200);
            int angle = drone.cameraAngle;
            // mAngle is read by reflection; after release it must equal the last angle the drone
            // reported.
            assertTrue(DeviceHost.await(() -> angle == ReflectionHelpers.<Integer>getField(screen, "mAngle")));
            // the drone's own report sets where the next step starts
            drone.cameraAngle = 40;
            assertTrue(DeviceHost.await(() -> ReflectionHelpers.<Integer>getField(screen, "mAngle") == 40));
            DeviceHost.touch(rocker, MotionEvent.ACTION_DOWN, 10, 200);
            // The opposite drag, from 200 up to 20, steps the angle down from 40.
            DeviceHost.touch(rocker, MotionEvent.ACTION_MOVE, 10, 20);
            assertTrue(DeviceHost.await(() -> drone.cameraAngle < 40));
            DeviceHost.touch(rocker, MotionEvent.ACTION_UP, 10, 20);
            assertEquals(Drone.Protocol.SHIJI, drone.protocol);
        }
    }
}
