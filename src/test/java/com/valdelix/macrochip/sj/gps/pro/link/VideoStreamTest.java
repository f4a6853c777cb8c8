/*
 * Starts an HY drone, waits for the app to find it, then connects StreamVideoManager and captures
 * the size and bytes handed to its frame listener. The checks expect a software-decoded frame of
 * the drone's dimensions in a 4:2:0 layout, and read its first row to confirm the picture came
 * from the drone.
 */
package com.valdelix.macrochip.sj.gps.pro.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The device's video reaches the screen's frame listener, decoded. */
@RunWith(RobolectricTestRunner.class)
public class VideoStreamTest {
    @Test
    public void framesOfTheDeviceReachOnUpdateFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<int[]> size = new AtomicReference<>();
        AtomicReference<byte[]> frame = new AtomicReference<>();
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            // The listener is set before connect so that no early frame is missed. AtomicReference
            // makes the values set in the callback visible to the test's polling.
            StreamVideoManager.getInstance().setOnUpdateFrameListener((w, h, data) -> {
                size.set(new int[]{w, h});
                frame.set(data);
            });
            StreamVideoManager.getInstance().connect();
            assertTrue(DeviceHost.await(() -> frame.get() != null));
            assertEquals(Drone.WIDTH, size.get()[0]);
            assertEquals(Drone.HEIGHT, size.get()[1]);
            // Width × height × 3 / 2 is the size of a 4:2:0 frame: a full luma plane plus two
            // quarter-size chroma planes.
            assertEquals(Drone.WIDTH * Drone.HEIGHT * 3 / 2, frame.get().length);
            assertEquals(PlayInfo.DecodeType.SOFT, PlayInfo.decodeType);
            // the picture is the device's: grey with a bright bar
            int bright = 0;
            // The first WIDTH bytes are the top row of luma. Between 1 and 16 pixels of value 220
            // there mean the bar is present without the whole row being bright.
            for (int x = 0; x < Drone.WIDTH; x++) {
                if ((frame.get()[x] & 0xff) == 220) {
                    bright++;
                }
            }
            assertTrue(bright > 0 && bright <= 16);
            StreamVideoManager.getInstance().disconnect();
        }
    }
}
