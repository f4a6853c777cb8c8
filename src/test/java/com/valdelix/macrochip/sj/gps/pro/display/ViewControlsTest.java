/*
 * Checks the display controls of the VISON screen against a simulated drone that reports two
 * cameras. Zoom, pan and VR change the shared ParamsManager state, and the test reads that state
 * back at once. Mirror and lens switching are commands the drone must receive, so the test awaits
 * them on the drone's fields.
 */
package com.valdelix.macrochip.sj.gps.pro.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.view.DrawerSurfaceView;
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

/** Zoom and pan, VR, mirror and the second lens on a dual-camera device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ViewControlsTest {
    @Test
    public void zoomPanVrMirrorAndLens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.VISON)) {
            // Set before joining Wi-Fi, so the device the app finds already has a second camera;
            // that is why the lens switch is expected to be visible below.
            drone.dualCamera = true;
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            VisonControlActivity screen = DeviceHost.controlScreen(VisonControlActivity.class).get();
            // zoom: the buttons and a drag on the picture
            screen.findViewById(R.id.btn_zoom).performClick();
            ViewGroup zoom = screen.findViewById(R.id.zoom_dialog);
            // One tap on the zoom dialog's first child must give a scale of 1.2, within 0.001.
            zoom.getChildAt(0).performClick();
            assertEquals(1.2f, ParamsManager.getInstance().getZoomScale(), 0.001f);
            // The drawing surface is found by its type anywhere under the window's decor view.
            View surface = DeviceHost.find(screen.getWindow().getDecorView(), DrawerSurfaceView.class);
            // A drag of 50 pixels to the right, from x 300 to x 350 at y 200, must leave a
            // negative horizontal translation.
            DeviceHost.touch(surface, MotionEvent.ACTION_DOWN, 300, 200);
            DeviceHost.touch(surface, MotionEvent.ACTION_MOVE, 350, 200);
            DeviceHost.touch(surface, MotionEvent.ACTION_UP, 350, 200);
            assertTrue(ParamsManager.getInstance().getTranslationX() < 0);
            // VR: split screen and back
            screen.findViewById(R.id.vr_btn).performClick();
            // Each tap on the VR button flips the display between DUAL and SINGLE.
            assertEquals(Display.DUAL, ParamsManager.getInstance().getDisplay());
            screen.findViewById(R.id.vr_btn).performClick();
            assertEquals(Display.SINGLE, ParamsManager.getInstance().getDisplay());
            // mirror: the device flips its picture
            screen.findViewById(R.id.rev_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.mirror));
            // the second lens
            View lens = screen.findViewById(R.id.btn_switch_lens);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_switch_lens_rl).getVisibility());
            lens.performClick();
            // Index 1 is the second camera; the test waits for the drone to report that it
            // switched.
            assertTrue(DeviceHost.await(() -> drone.cameraIndex == 1));
        }
    }
}
