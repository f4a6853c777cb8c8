package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.utils.SoundPoolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

/** The flight mode reported by the drone is announced when it changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VoicePromptsTest {
    /** Whether the sound was asked for and, once the phone has loaded it, played. */
    private static boolean played(int sound) {
        ShadowSoundPool pool = shadowOf(SoundPoolUtils.getInstance());
        try {
            pool.notifyResourceLoaded(sound, true);
        } catch (IllegalArgumentException notAskedFor) {
            return false;
        }
        return pool.wasResourcePlayed(sound);
    }

    @Test
    public void modeChangesAreAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            DeviceHost.controlScreen(HyControlActivity.class);
            // twelve satellites: GPS mode
            assertTrue(DeviceHost.await(() -> played(R.raw.gps_mode)));
            // after the 1.5 s in which further prompts are dropped, the satellites are lost: the
            // drone holds its height without GPS
            DeviceHost.await(() -> false, 2000);
            drone.satellites = 3;
            assertTrue(DeviceHost.await(() -> played(R.raw.indoor_mode)));
        }
    }
}
