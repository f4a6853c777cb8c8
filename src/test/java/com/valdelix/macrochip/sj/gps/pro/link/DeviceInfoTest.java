/*
 * Checks that, once the phone joins the drone's Wi-Fi, the app fills its device info from the
 * Drone object: firmware, country code, Wi-Fi name and card space. It also checks that the app
 * sends the drone a set_time command. WelcomeActivity is built before the drone exists so its
 * version line can be watched while detection runs. The second test sets a board type and checks
 * that the suffix after the firmware changes.
 */
package com.valdelix.macrochip.sj.gps.pro.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app asks the device after detection, answered from the stand-in's state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void deviceInfoComesFromTheDeviceAndTheVersionShowsOnWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            drone.firmware = "V3.1.4";
            drone.countryCode = "de";
            // cardFree of 3 * 1024 must come back as TF_CARD_REMAIN_SPACE 3072 and as
            // sdRemainSpace 3.0, that is 3072 / 1024.
            drone.cardFree = 3 * 1024;
            Phone.joinWifi(app);
            TextView version = welcome.findViewById(R.id.version_tv);
            // The firmware from the drone must appear between the app version and the _257X
            // suffix.
            assertTrue(DeviceHost.await(() -> version.getText().toString().equals("AppVer:1.6.3  FirmwareVer:V3.1.4_257X")));
            assertTrue(DeviceHost.await(() -> "de".equals(PlayInfo.countryCode)));
            assertTrue(DeviceHost.await(() -> "DRONE-STAND-IN".equals(PlayInfo.wifiName)));
            assertTrue(DeviceHost.await(() -> BaseApplication.TF_CARD_REMAIN_SPACE == 3 * 1024));
            assertEquals(3.0, PlayInfo.sdRemainSpace, 0.001);
            // The app must also have sent a set_time= command, waited for up to 1000.
            assertTrue(drone.awaitCommand("set_time=", 1000));
        }
    }

    @Test
    public void anOlderBoardNamedByItsTypeGetsItsFirmwareVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            // With this board value the line must end in _3_06 instead of _257X.
            drone.board = "Mr100_8801_1920_1280";
            drone.firmware = "V3.1.4";
            Phone.joinWifi(app);
            TextView version = welcome.findViewById(R.id.version_tv);
            assertTrue(DeviceHost.await(() -> version.getText().toString().equals("AppVer:1.6.3  FirmwareVer:V3.1.4_3_06")));
        }
    }
}
