/*
 * Follows one Wi-Fi session from end to end. The network is joined, the app detects an HY drone
 * and fills the video settings, and the message link comes up. Then the drone falls silent,
 * returns, and the network is left. Listener codes are collected in one DeviceHost.Codes and
 * checked in the order they are expected.
 */
package com.valdelix.macrochip.sj.gps.pro.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The Wi-Fi link from the phone's network coming up to the device's loss. */
@RunWith(RobolectricTestRunner.class)
public class WifiLinkTest {
    @Test
    public void wifiLinkDetectsTheDeviceAndReportsItsLoss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.Codes codes = new DeviceHost.Codes();
        MyApplication.getInstance().setAnalysisListener(codes);
        Drone drone = new Drone(Drone.Protocol.HY);
        try {
            Phone.joinWifi(app);
            // These two codes are checked without waiting, so they must be reported during
            // joinWifi itself.
            assertTrue(codes.codes.contains(2015));
            assertTrue(codes.codes.contains(2014));
            // The simulated drone runs on the test host, so the host address is loopback.
            assertEquals("127.0.0.1", BaseApplication.hostIp);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            // The app's device-type query must reach the drone before the video settings below are
            // checked.
            assertTrue(drone.received.contains("get_dev_type"));
            assertEquals(PlayInfo.TransportMode.TCP, PlayInfo.transportMode);
            assertEquals(257, PlayInfo.deviceId);
            assertEquals(320, PlayInfo.frameWidth);
            assertTrue(DeviceHost.await(drone::hasMessageLink));
            assertTrue(codes.codes.contains(2029));
        } finally {
            // The drone is closed in finally rather than by try-with-resources, because the test
            // goes on after the drone is gone to check its loss.
            drone.close();
        }
        // no packet for 10 s: lost; the device comes back: restored
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(codes.codes.contains(2030));
        try (Drone again = new Drone(Drone.Protocol.HY)) {
            // There is no joinWifi here: the app must find the returning drone on the link it
            // already has.
            assertTrue(DeviceHost.await(() -> codes.codes.contains(2031)));
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            Phone.leaveWifi(app);
            assertTrue(codes.codes.contains(2016));
            assertTrue(codes.codes.contains(2013));
        }
    }
}
