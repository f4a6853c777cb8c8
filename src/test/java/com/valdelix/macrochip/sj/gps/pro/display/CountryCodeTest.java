/*
 * Checks that a 5G device is sent the phone's country when a control screen opens. The drone is a
 * HY device with its 5G flag set before the phone joins. The app must then see the device with
 * PlayInfo.countryCode at "us" and report 5G. Opening HyControlActivity through
 * DeviceHost.controlScreen must lead the drone to record "cn".
 */
package com.valdelix.macrochip.sj.gps.pro.display;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A 5G device gets the country of the phone's position when a control screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CountryCodeTest {
    @Test
    public void controlScreenSendsThePhonesCountryToA5gDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            // Set before joining, so the device reports 5G from first contact.
            drone.wifi5G = true;
            Phone.joinWifi(app);
            // The app holds "us" before the screen opens, which differs from the "cn" awaited
            // later, so the last check cannot pass on the earlier value.
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice() && "us".equals(PlayInfo.countryCode)));
            assertTrue(PlayInfo.is5G());
            DeviceHost.controlScreen(HyControlActivity.class);
            // the phone lies in China
            assertTrue(DeviceHost.await(() -> "cn".equals(drone.countryCode)));
        }
    }
}
