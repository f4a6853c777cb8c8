/*
 * Drives the HY control screen with a simulated drone and a FakeMapEngine behind the map view, and
 * checks what the map draws and how its buttons act. The engine records circles, markers,
 * polylines, the camera and the map type, so each step asserts on those. Marker 0 is the drone
 * and, once drawn, marker 1 is home. All steps share one activity and one engine, so their order
 * matters. The map must be shown before the engine is fetched, and the waypoint checks start from
 * an empty list.
 */
package com.valdelix.macrochip.sj.gps.pro.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.FakeMapEngine;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.host.ShadowMapView;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.ws.maplibrary.CustomMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The map of a control screen: the phone, the drone, the map type and the waypoints. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ControlMapTest {
    @Test
    public void mapShowsPhoneAndDroneAndTakesWaypoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = Robolectric.buildActivity(HyControlActivity.class).setup().get();
            TextView info = screen.findViewById(R.id.plane_distance_info_tv);
            // The distance readout is awaited as proof that telemetry reached the screen; the
            // prefix check ignores whatever follows 30.
            assertTrue(DeviceHost.await(() -> info.getText().toString().startsWith("D:30")));
            screen.findViewById(R.id.map_show_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            CustomMapView map = screen.findViewById(R.id.map_layout);
            assertEquals(View.VISIBLE, map.getVisibility());
            // The Google MapView is the CustomMapView's first child, and the shadow maps it to the
            // fake engine that records draw calls.
            FakeMapEngine engine = ShadowMapView.engineOf((MapView) map.getChildAt(0));
            // the phone's position, in its circle
            assertTrue(DeviceHost.await(() -> !engine.circles.isEmpty()));
            assertEquals(new LatLng(Phone.LATITUDE, Phone.LONGITUDE), engine.circles.get(0).get("center"));
            // the drone's marker follows its telemetry
            assertTrue(DeviceHost.await(() -> !engine.markers.isEmpty()));
            LatLng plane = engine.markers.get(0).position();
            assertEquals(drone.latitude, plane.latitude, 1e-5);
            assertEquals(drone.longitude, plane.longitude, 1e-5);
            // the drone is away from home: once the map is ready, home is marked, with the line
            // to the drone
            screen.findViewById(R.id.map_show_btn).performClick();
            screen.findViewById(R.id.map_show_btn).performClick();
            assertTrue(DeviceHost.await(() -> !engine.polylines.isEmpty()));
            assertEquals(new LatLng(Phone.LATITUDE, Phone.LONGITUDE), engine.markers.get(1).position());
            // A ten-thousandth of a degree of latitude is about 11 m, enough to show that the
            // marker moves with the telemetry.
            drone.latitude += 0.0001;
            assertTrue(DeviceHost.await(() -> Math.abs(engine.markers.get(0).position().latitude - drone.latitude) < 1e-5));
            // the compass turns the camera
            float bearing = engine.camera.bearing;
            Phone.turn(app, 45);
            // Only a change of bearing is checked, not its value.
            assertTrue(engine.camera.bearing != bearing);
            // the map grows to the whole screen and back
            int small = Math.round(315 * app.getResources().getDisplayMetrics().density);
            screen.findViewById(R.id.map_zoom_btn).performClick();
            // Two seconds of looper time let the resize finish before the width is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertTrue(map.getLayoutParams().width > small);
            screen.findViewById(R.id.map_zoom_btn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(small, map.getLayoutParams().width);
            // map type
            int before = engine.mapType;
            screen.findViewById(R.id.map_type_btn).performClick();
            assertTrue(engine.mapType != before);
            screen.findViewById(R.id.map_type_btn).performClick();
            assertEquals(before, engine.mapType);
            // waypoints: inside the circle only, at most 16, undo one, clear all
            engine.click(new LatLng(Phone.LATITUDE + 0.1, Phone.LONGITUDE));
            assertEquals(0, map.getAllLngLat().size());
            // Seventeen taps about a metre apart, all inside the circle, are made; the seventeenth
            // is refused, leaving the cap of 16.
            for (int i = 0; i < 17; i++) {
                engine.click(new LatLng(Phone.LATITUDE + i * 0.00001, Phone.LONGITUDE + 0.00005));
            }
            assertEquals(16, map.getAllLngLat().size());
            // the points go to the screen's protocol after the slide to confirm
            screen.findViewById(R.id.marker_send_btn).performClick();
            // Sending first asks for the slide in an UnLookDialog. Dismissing it keeps the points,
            // as the count of 15 after one single delete shows.
            assertTrue(ShadowDialog.getLatestDialog() instanceof UnLookDialog);
            ShadowDialog.getLatestDialog().dismiss();
            screen.findViewById(R.id.delete_single_marker_btn).performClick();
            assertEquals(15, map.getAllLngLat().size());
            screen.findViewById(R.id.delete_marker_btn).performClick();
            assertEquals(0, map.getAllLngLat().size());
        }
    }
}
