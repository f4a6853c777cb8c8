package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.view.VRocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** VISON: the gimbal rocker, then follow me, surround and waypoints in the air. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VisonModesTest {
    @Test
    public void gimbalFollowSurroundAndWaypoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.VISON)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            VisonControlActivity screen = DeviceHost.controlScreen(VisonControlActivity.class).get();
            // the gimbal rocker held down tilts the camera down, released it stops
            VRocker rocker = screen.findViewById(R.id.vtv_camera_up_down);
            DeviceHost.touch(rocker, MotionEvent.ACTION_DOWN, 10, 20);
            DeviceHost.touch(rocker, MotionEvent.ACTION_MOVE, 10, 200);
            assertTrue(DeviceHost.await(() -> drone.cameraAngle >= 10));
            DeviceHost.touch(rocker, MotionEvent.ACTION_UP, 10, 200);
            DeviceHost.await(() -> false, 500);
            int angle = drone.cameraAngle;
            DeviceHost.await(() -> false, 500);
            assertEquals(angle, drone.cameraAngle);
            DeviceHost.airborne(screen, drone);
            // follow me: a pulse on; the drone's status bit turns the button on
            assertTrue(DeviceHost.followToPhone(screen, drone));
            assertEquals(true, screen.findViewById(R.id.gps_follow_btn).getTag());
            // the pulse has ended; a second one ends the follow
            DeviceHost.await(() -> false, 1200);
            screen.findViewById(R.id.gps_follow_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // a cancelled radius leaves nothing to turn off
            screen.findViewById(R.id.surround_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
            screen.findViewById(R.id.surround_btn).performClick();
            assertEquals(Drone.Mode.HOVER, drone.mode);
            // surround with a radius of 8 m, then off
            screen.findViewById(R.id.surround_btn).performClick();
            DeviceHost.radius(8);
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.CIRCLE));
            assertEquals(8, drone.circleRadius);
            DeviceHost.await(() -> false, 1000);
            screen.findViewById(R.id.surround_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER));
            // two waypoints from the map, flown to the last
            DeviceHost.twoWaypoints(screen);
            screen.findViewById(R.id.marker_send_btn).performClick();
            DeviceHost.slide();
            assertTrue(DeviceHost.await(() -> drone.waypoints.size() == 2 && drone.mode == Drone.Mode.WAYPOINTS));
            assertTrue(DeviceHost.await(() -> drone.mode == Drone.Mode.HOVER, 60000));
            assertEquals(Phone.LONGITUDE + 0.0001, drone.longitude, 0.00001);
        }
    }
}
