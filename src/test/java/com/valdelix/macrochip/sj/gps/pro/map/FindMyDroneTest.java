/*
 * Checks the find-my-drone screen in two states. With nothing saved, it shows a toast. With saved
 * flights and a connected HY drone, it marks the last reported position, and a long press on back
 * adds the earlier ones. Earlier positions are written directly through SharedPreferencesUtils,
 * while the live one comes from the drone's telemetry as the control screen runs. The screen is
 * reached the way the app reaches it: the started intent is captured and the activity is built
 * from it.
 */
package com.valdelix.macrochip.sj.gps.pro.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SeekPlaneActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.FakeMapEngine;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.host.ShadowMapView;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Find my drone: the last position the drone reported, on a map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FindMyDroneTest {
    /**
     * Fetches the fake engine behind the find screen's map, whose first child is the Google
     * MapView.
     */
    private static FakeMapEngine engineOf(SeekPlaneActivity seek) {
        CustomMapView map = seek.findViewById(R.id.custom_mv);
        return ShadowMapView.engineOf((MapView) map.getChildAt(0));
    }

    @Test
    public void findMyDroneShowsTheLastPositionOrSaysThereIsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        SeekPlaneActivity none = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        // Idling the looper lets the toast posted at start-up show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_plane_position), ShadowToast.getTextOfLatestToast());
        none.finish();
        // two earlier flights
        SharedPreferencesUtils saved = new SharedPreferencesUtils(app);
        // savePlaneLastLocation takes longitude before latitude.
        saved.savePlaneLastLocation(Phone.LONGITUDE + 0.001, Phone.LATITUDE);
        saved.nextPlaneIndex();
        Thread.sleep(5);
        saved.savePlaneLastLocation(Phone.LONGITUDE + 0.002, Phone.LATITUDE);
        saved.nextPlaneIndex();
        Thread.sleep(5);

        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = Robolectric.buildActivity(HyControlActivity.class).setup().get();
            // A condition that is never true turns this into a fixed wait of 1500, giving the
            // drone's position time to be reported before the screen is left.
            DeviceHost.await(() -> false, 1500);
            // Three taps on the GPS icon open the find screen; the intent is captured rather than
            // run.
            for (int i = 0; i < 3; i++) {
                screen.findViewById(R.id.gps_status_iv).performClick();
            }
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(SeekPlaneActivity.class.getName(), open.getComponent().getClassName());
            SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            FakeMapEngine engine = engineOf(seek);
            assertEquals(1, engine.markers.size());
            LatLng plane = engine.markers.get(0).position();
            assertEquals(drone.latitude, plane.latitude, 1e-5);
            assertEquals(drone.longitude, plane.longitude, 1e-5);
            // a long press on back shows the earlier ones
            seek.findViewById(R.id.back_btn).performLongClick();
            // The three markers are the current position and the two saved earlier.
            assertEquals(3, engine.markers.size());
            int type = engine.mapType;
            seek.findViewById(R.id.map_type_btn).performClick();
            assertTrue(engine.mapType != type);
        }
    }
}
