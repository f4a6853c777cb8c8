package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Visual tracking: the box drawn around the picture's bar follows it until the bar is lost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TrackingTest {
    @Test
    public void boxFollowsTheTargetUntilItIsLost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = DeviceHost.controlScreen(HyControlActivity.class).get();
            screen.findViewById(R.id.track_btn).performClick();
            DeviceHost.slide();
            // a box around the bar, while it is on the left half
            FollowView follow = DeviceHost.boxAroundBar(screen, drone);
            float sx = follow.getWidth() / (float) Drone.WIDTH;
            int left = ReflectionHelpers.<Rect>getField(follow, "rect").left;
            // the box moves right with the bar
            assertTrue(DeviceHost.await(() -> ReflectionHelpers.<Rect>getField(follow, "rect").left > left + 20 * sx));
            // the bar leaves on the right and comes back on the left: the target is lost
            assertTrue(DeviceHost.await(() -> app.getString(R.string.lost_please_reselect_the_target).equals(ShadowToast.getTextOfLatestToast()), 60000));
        }
    }
}
