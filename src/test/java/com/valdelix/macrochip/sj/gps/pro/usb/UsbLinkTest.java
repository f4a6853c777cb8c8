/*
 * Checks the USB accessory link to a HY drone from plugging in to unplugging and plugging in
 * again. A Codes listener records the codes the app reports. Over the cable the test checks the
 * device query, a record command and a mirror command, video frames and the codes for link up and
 * link down. The app state is polled through BaseApplication.
 */
package com.valdelix.macrochip.sj.gps.pro.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.host.UsbPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The drone as a USB accessory: link, commands, video, unplug and plug again. */
@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest {
    @Test
    public void usbLinkCarriesCommandsAndVideoAndComesBackAfterUnplugging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The listener is set before plugging in, so the codes sent while the link comes up are
        // recorded.
        DeviceHost.Codes codes = new DeviceHost.Codes();
        MyApplication.getInstance().setAnalysisListener(codes);
        BaseApplication base = MyApplication.getInstance();
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            // The returned peer is what unplugUsb later removes.
            UsbPeer peer = Phone.plugUsb(app, drone);
            assertTrue(DeviceHost.await(() -> base.hasDevice() && base.isUsbConnection()));
            // The device-type query travels as a USB message of type 06.
            assertTrue(drone.usbReceived().contains("06:get_dev_type"));
            assertTrue(codes.codes.contains(2014));
            // commands go over the cable
            WifiCommandHelper.tcpStartRecord();
            // A record_start command sets recording and also the last reported record state.
            // Telemetry therefore does not report it as a press of the remote's button.
            assertTrue(DeviceHost.await(() -> drone.recording));
            FunctionHelper.setRev(true);
            assertTrue(DeviceHost.await(() -> drone.mirror));
            // video comes over the cable
            AtomicReference<int[]> size = new AtomicReference<>();
            // Stores the size of each decoded frame; only the width is checked.
            StreamVideoManager.getInstance().setOnUpdateFrameListener((w, h, data) -> size.set(new int[]{w, h}));
            StreamVideoManager.getInstance().connect();
            assertTrue(DeviceHost.await(() -> size.get() != null));
            // Every frame header carries Drone.WIDTH, 320.
            assertEquals(Drone.WIDTH, size.get()[0]);
            // The stream is closed before unplugging, so no reader is left on the removed link.
            StreamVideoManager.getInstance().disconnect();
            // unplugged, then plugged in again
            Phone.unplugUsb(app, peer);
            assertTrue(DeviceHost.await(() -> !base.isUsbConnection()));
            assertTrue(codes.codes.contains(2013));
            UsbPeer again = Phone.plugUsb(app, drone);
            assertTrue(DeviceHost.await(() -> base.hasDevice() && base.isUsbConnection()));
            // The second peer is closed here; the Drone's close does not close USB peers.
            again.close();
        }
    }
}
