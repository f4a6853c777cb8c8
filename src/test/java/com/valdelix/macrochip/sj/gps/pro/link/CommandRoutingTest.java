/*
 * Sends commands through three helpers and checks on the Drone object that each went out by its
 * own route. The sensor query must reach hisiReceived and not received, mirroring must reach the
 * drone, and recording must be started by the TCP helper and stopped by the UDP one. The test
 * waits for the drone's message link as well as the device, since the TCP command travels over
 * that link.
 */
package com.valdelix.macrochip.sj.gps.pro.link;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Commands take the port the code gives them, and the device acts on them. */
@RunWith(RobolectricTestRunner.class)
public class CommandRoutingTest {
    @Test
    public void commandsReachTheDeviceOnTheirPorts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the flight tests there is no Phone.setUp here, and only the Wi-Fi link is used.
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice() && drone.hasMessageLink()));
            // FF 35 19 goes to 8088
            HisiCommandHelper.getSensor();
            // The drone's answer to the sensor query lands in the static PlayInfo.Sensor.
            assertTrue(DeviceHost.await(() -> "IMX-stand-in".equals(PlayInfo.Sensor)));
            // The same command text must be in hisiReceived and absent from received, so it went
            // out on one port only.
            assertTrue(drone.hisiReceived.contains("ff35190a02"));
            assertTrue(!drone.received.contains("ff35190a02"));
            // other UDP commands go to 8080: mirror on, which the device acknowledges
            FunctionHelper.setRev(true);
            assertTrue(DeviceHost.await(() -> drone.mirror));
            // TCP commands go over the message link on 8888
            WifiCommandHelper.tcpStartRecord();
            assertTrue(DeviceHost.await(() -> drone.recording));
            // Recording started over TCP is stopped by a UDP command, and the drone's recording
            // flag must follow both.
            WifiCommandHelper.udpStopRecord();
            assertTrue(DeviceHost.await(() -> !drone.recording));
        }
    }
}
