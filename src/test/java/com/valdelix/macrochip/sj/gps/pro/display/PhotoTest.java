/*
 * Drives one photo end to end against a simulated VISON drone. The phone is set up and joins
 * Wi-Fi, the test waits for the app to find the device, and then it opens the VISON control screen
 * and taps its photo button. It counts the .jpg files in the save folder before and after the tap.
 * It then checks that the drone got a "photo_original" command, that the newest picture has bytes,
 * and that the shutter sound played. Try-with-resources closes the Drone even when an assertion
 * fails.
 */
package com.valdelix.macrochip.sj.gps.pro.display;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.utils.SoundPoolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** A photo from the control screen: the device's full-size picture is saved, with its sound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PhotoTest {
    @Test
    public void photoButtonSavesTheDevicesPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.VISON)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            VisonControlActivity screen = DeviceHost.controlScreen(VisonControlActivity.class).get();
            File folder = new File(BaseApplication.SAVE_PATH);
            // Counted before the tap, so pictures already in the folder never count as the new
            // one.
            int before = jpegs(folder);
            screen.findViewById(R.id.photo_btn).performClick();
            // The result of this wait is not checked here; the assertion on the next line reports
            // the failure.
            DeviceHost.await(() -> jpegs(folder) > before);
            assertTrue(jpegs(folder) > before);
            assertTrue(drone.received.contains("photo_original"));
            // The listing cannot be null here, since the count has just risen above its earlier
            // value.
            File[] photos = folder.listFiles((d, n) -> n.endsWith(".jpg"));
            File photo = photos[0];
            for (File f : photos) {
                if (f.lastModified() > photo.lastModified()) photo = f;
            }
            // A final copy of the newest file, since photo is reassigned in the loop and the
            // lambda below can only capture a variable that never changes.
            File saved = photo;
            assertTrue(DeviceHost.await(() -> saved.length() > 0));
            // the phone has loaded the shutter sound: it plays
            shadowOf(SoundPoolUtils.getInstance()).notifyResourceLoaded(R.raw.mic_photograph, true);
            assertTrue(shadowOf(SoundPoolUtils.getInstance()).wasResourcePlayed(R.raw.mic_photograph));
        }
    }

    /**
     * Counts names ending in .jpg; a folder that cannot be listed, such as one not yet made,
     * counts as 0.
     */
    private static int jpegs(File folder) {
        File[] files = folder.listFiles((d, n) -> n.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }
}
