/*
 * Checks that the live video is drawn on the control screen and follows its lifecycle. After
 * joining a HY drone, the test builds HyControlActivity through a controller it keeps, so it can
 * pause and resume the screen. It finds the DrawerSurfaceView in the window and reads its frame
 * count from the ShadowGLSurfaceView shadow. It then checks that frames arrive, that the
 * background fades out, that drawing stops while paused and that it starts again on resume.
 */
package com.valdelix.macrochip.sj.gps.pro.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.host.ShadowGLSurfaceView;
import com.valdelix.baselibrary.egl.view.DrawerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The device's video is drawn on the control screen, and stops and restarts with the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LiveVideoTest {
    @Test
    public void framesAreDrawnAndTheBackgroundFades() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            // The controller is kept, not just the activity, because pause() and resume() are
            // driven on it later.
            ActivityController<HyControlActivity> controller = Robolectric.buildActivity(HyControlActivity.class).setup();
            HyControlActivity screen = controller.get();
            View background = screen.findViewById(R.id.background_iv);
            DrawerSurfaceView surface = DeviceHost.find(screen.getWindow().getDecorView(), DrawerSurfaceView.class);
            // Shadow.extract returns the shadow bound to this view, whose framesDrawn field is the
            // counter the checks read.
            ShadowGLSurfaceView gl = Shadow.extract(surface);
            // More than five frames shows a running stream rather than one draw.
            assertTrue(DeviceHost.await(() -> gl.framesDrawn > 5));
            // Alpha must reach exactly 0, fully faded, not merely dim.
            assertTrue(DeviceHost.await(() -> background.getAlpha() == 0f));
            // paused: the stream stops, no more frames are drawn
            controller.pause();
            // The first second lets frames already in flight land before the count is taken.
            DeviceHost.await(() -> false, 1000);
            int drawn = gl.framesDrawn;
            DeviceHost.await(() -> false, 1000);
            // A steady count over the second wait shows nothing is drawn while paused, for example
            // 40 before and 40 after.
            assertEquals(drawn, gl.framesDrawn);
            controller.resume();
            // Needs more than five new frames after resume: from 40 drawn, at least 46.
            assertTrue(DeviceHost.await(() -> gl.framesDrawn > drawn + 5));
        }
    }
}
