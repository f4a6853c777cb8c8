/*
 * Checks that a device on the cable takes over from Wi-Fi. The drone is built without network
 * sockets, so joining Wi-Fi finds nothing. Plugging in the cable then brings the device up over
 * USB, and code 2016 is reported.
 */
package com.valdelix.macrochip.sj.gps.pro.usb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A drone found over the cable closes the Wi-Fi links: USB comes first. */
@RunWith(RobolectricTestRunner.class)
public class UsbPriorityTest {
    @Test
    public void usbDeviceClosesTheWifiLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.Codes codes = new DeviceHost.Codes();
        MyApplication.getInstance().setAnalysisListener(codes);
        BaseApplication base = MyApplication.getInstance();
        // With wifi false the Drone opens no UDP or TCP sockets and its card has no FTP server;
        // only the telemetry thread runs.
        try (Drone drone = new Drone(Drone.Protocol.HY, false)) {
            Phone.joinWifi(app);
            // Code 2015 must already be recorded when joinWifi returns, with no waiting.
            assertTrue(codes.codes.contains(2015));
            assertFalse(base.hasDevice());
            Phone.plugUsb(app, drone);
            assertTrue(DeviceHost.await(() -> base.hasDevice() && base.isUsbConnection()));
            // Code 2016 may arrive after the USB link is up, so it is awaited separately.
            assertTrue(DeviceHost.await(() -> codes.codes.contains(2016)));
        }
    }
}
