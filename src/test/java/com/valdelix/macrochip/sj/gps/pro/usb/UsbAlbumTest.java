/*
 * Drives the photo and video album of a HY drone's card over the USB accessory link, through
 * MediaActivity and RemoteShowPhotoActivity. Before plugging in, the test adds a large photo with
 * a thumbnail to the drone's card. It waits for the photo list and its thumbnails, then opens the
 * first photo, downloads it, checks the size and deletes it, which removes the card file and the
 * local copy. It opens another photo, starts its download and destroys the viewer, then waits for
 * the drone to receive a 0d message. It ends by checking the video list. Album state is read from
 * the static bean lists of the photo and video fragments.
 */
package com.valdelix.macrochip.sj.gps.pro.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.R;
import com.bravetra.activity.MediaActivity;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.fragment.RemotePhotoFragment;
import com.bravetra.fragment.RemoteVideoFragment;
import com.bravetra.usb.UsbAlbumManager;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The album of the drone's card over the USB link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class UsbAlbumTest {
    @Test
    public void usbAlbumListsViewsDownloadsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // The returned folder, with a trailing slash, is the save path MediaActivity is started
        // with.
        File save = Phone.placeMedia(app, 0);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            // a large photo, whose download can be stopped half way
            File big = new File(drone.card.root, "picture/20261205_101500.JPG");
            // 1 << 20 = 1,048,576 zero bytes. This file is one of the four photos waited for
            // below.
            java.nio.file.Files.write(big.toPath(), new byte[1 << 20]);
            // Card.thumbnail looks for the stem plus .thm in picture/ or video/, so a sample
            // thumbnail is copied under the new stem; otherwise there is none to serve.
            java.nio.file.Files.copy(new File(drone.card.root, "picture/20261201_101500.thm").toPath(), new File(drone.card.root, "picture/20261205_101500.thm").toPath());
            Phone.plugUsb(app, drone);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().isUsbConnection()));
            // Closing the controller at the end of the block ends the album activity, before the
            // Drone closes.
            try (ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, save.getPath() + "/")).setup()) {
                RecyclerView photos = DeviceHost.albumList(c.get(), 2);
                // names after 6 s, then the thumbnails one by one
                assertTrue(DeviceHost.await(() -> photos.getAdapter().getItemCount() == 4
                        && RemotePhotoFragment.getAlbumBeans().get(3).isClick(), 40000));
                // The Drone logs USB messages as type:content. A 0b message arrived, and one
                // sample's thumbnail was asked for by its card path as type 0c.
                assertTrue(drone.usbReceived().stream().anyMatch(s -> s.startsWith("0b:")));
                assertTrue(drone.usbReceived().contains("0c:picture/20261201_101500.thm"));
                assertTrue(RemotePhotoFragment.getAlbumBeans().get(0).getThumbnail().length() > 0);
                // RecyclerView creates its cells only when laid out; without a size no cell exists
                // to click.
                photos.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(620, View.MeasureSpec.EXACTLY));
                photos.layout(0, 0, 1280, 620);
                DeviceHost.cell(photos, 0).performClick();
                // The cell click only records the intent; the viewer is built here from that
                // intent.
                RemoteShowPhotoActivity viewer = Robolectric.buildActivity(RemoteShowPhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
                viewer.findViewById(R.id.download_btn).performClick();
                assertTrue(DeviceHost.await(() -> RemotePhotoFragment.getAlbumBeans().get(0).isDownload()));
                File downloaded = RemotePhotoFragment.getAlbumBeans().get(0).getFile();
                // The download counts only if every byte arrived: the local file must be as long
                // as the card file.
                assertEquals(new File(drone.card.root, "picture/20261201_101500.JPG").length(), downloaded.length());
                viewer.findViewById(R.id.delete_btn).performClick();
                // Three photos remain after the delete, so afterDelete - 1 = 2 is the last cell.
                int afterDelete = 3;
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                assertTrue(DeviceHost.await(() -> !new File(drone.card.root, "picture/20261201_101500.JPG").exists()));
                // Deleting also removes the copy downloaded to the phone.
                assertFalse(downloaded.exists());
                // leaving the viewer while the large photo downloads stops the download
                DeviceHost.cell(photos, afterDelete - 1).performClick();
                // The controller is kept so the viewer can be taken through its lifecycle below.
                ActivityController<RemoteShowPhotoActivity> second = Robolectric.buildActivity(RemoteShowPhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
                second.get().findViewById(R.id.download_btn).performClick();
                // Waiting for the download to be running ensures that destroying the viewer has a
                // transfer to stop.
                assertTrue(DeviceHost.await(() -> UsbAlbumManager.getInstance().getUsbAlbumPhoto().isDownloadingSourceFile()));
                second.pause().stop().destroy();
                // Stopping the download reaches the drone as a 0d message.
                assertTrue(DeviceHost.await(() -> drone.usbReceived().stream().anyMatch(m -> m.startsWith("0d:"))));
                // the videos
                RecyclerView videos = DeviceHost.albumList(c.get(), 3);
                // The video tab lists the two sample videos once its last item has become
                // clickable.
                assertTrue(DeviceHost.await(() -> videos.getAdapter().getItemCount() == 2
                        && RemoteVideoFragment.getAlbumBeans().get(1).isClick(), 40000));
            }
        }
    }
}
