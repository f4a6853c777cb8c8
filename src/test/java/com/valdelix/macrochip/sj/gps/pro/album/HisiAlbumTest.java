/*
 * Lists a Hisi device's card in the album, with the drone's Hisi flag set before the phone joins
 * its wifi. The test waits until the app both has a device and PlayInfo reports it as Hisi. It
 * then opens MediaActivity on an empty save folder and polls for three photos. It checks the
 * drone's records: hisiReceived must hold a fixed request, and received must hold a thumbnail
 * request naming the newest photo's card path. The nested try-with-resources closes the activity
 * before the drone.
 */
package com.valdelix.macrochip.sj.gps.pro.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;
import com.bravetra.fragment.RemotePhotoFragment;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A Hisi device's card is listed over its UDP requests, with thumbnails over TCP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HisiAlbumTest {
    @Test
    public void hisiCardIsListedWithItsThumbnails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        String save = Phone.placeMedia(app, 0).getPath() + "/";
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            // The flag is set before joinWifi, so the device already answers as Hisi when the app
            // first finds it.
            drone.hisi = true;
            Phone.joinWifi(app);
            // Both must hold together; a device found before it is recognised as Hisi would send
            // the album down the other listing path.
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice() && PlayInfo.isHisi()));
            try (ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, save)).setup()) {
                RecyclerView photos = DeviceHost.albumList(c.get(), 2);
                // Polled rather than read once, since the list fills only after the device's
                // replies arrive.
                assertTrue(DeviceHost.await(() -> photos.getAdapter().getItemCount() == 3));
                assertTrue(drone.hisiReceived.contains("ff35190a2601"));
                // Thumbnails are asked for by full card path, /app/sd/ followed by the file name,
                // and the first one asked for is the newest photo.
                assertTrue(drone.received.contains("thumbnail:/app/sd/20261203_121500.JPG"));
                assertEquals("20261203_121500.JPG", RemotePhotoFragment.getAlbumBeans().get(0).getFtpName());
                assertTrue(RemotePhotoFragment.getAlbumBeans().get(0).getThumbnail().length() > 0);
            }
        }
    }
}
