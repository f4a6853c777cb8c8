/*
 * Drives the album screen's device tabs against a simulated drone whose card is a folder on disk.
 * Before each test the app is set up by Phone, an empty save folder comes from
 * Phone.placeMedia(app, 0), and a Drone speaking the HY protocol is started; tearDown closes it.
 * album() builds MediaActivity with the save folder as its path. Tests reshape the card by editing
 * files under drone.card.root before the activity is built. They then poll through
 * DeviceHost.await for listings, downloads and deletions that do not finish at once.
 */
package com.valdelix.macrochip.sj.gps.pro.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.R;
import com.bravetra.activity.MediaActivity;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.activity.RemoteShowVideoActivity;
import com.bravetra.fragment.RemotePhotoFragment;
import com.bravetra.fragment.RemoteVideoFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The album's tabs of the drone's card, over FTP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class DeviceAlbumTest {
    private Application app;
    private Drone drone;
    /**
     * Target of downloads: the album gets its path, and the tests look here for copied card files.
     */
    private File saveFolder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        saveFolder = Phone.placeMedia(app, 0);
        drone = new Drone(Drone.Protocol.HY);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so each Drone is closed before setUp builds the
        // next one.
        drone.close();
    }

    private ActivityController<MediaActivity> album() {
        // The path is passed with a trailing slash, the form PhoneAlbumTest finds stored in
        // Setting.savePath.
        return Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, saveFolder.getPath() + "/")).setup();
    }

    @Test
    public void devicePhotosAndVideosAreListedByPages() throws Exception {
        // Later checks show the card holds three photos already, so 24 copies bring it to 27.
        File picture = new File(drone.card.root, "picture");
        for (int i = 0; i < 24; i++) {
            // Each copy is named by its index, for example i = 7 gives 20261101_000007.JPG, a date
            // older than the card's own photos.
            Files.copy(new File(picture, "20261201_101500.JPG").toPath(), new File(picture, String.format("20261101_%06d.JPG", i)).toPath());
        }
        try (ActivityController<MediaActivity> c = album()) {
            RecyclerView photos = DeviceHost.albumList(c.get(), 2);
            // The first load yields only 24 of the 27 photos; the other three wait for a
            // load-more.
            assertEquals(24, photos.getAdapter().getItemCount());
            // The first bean is the card's 20261203 photo rather than a 20261101 copy, so the
            // first page is filled from the newest names down.
            assertEquals("20261203_121500.JPG", RemotePhotoFragment.getAlbumBeans().get(0).getFtpName());
            assertTrue(RemotePhotoFragment.getAlbumBeans().get(0).getThumbnail().length() > 0);
            SmartRefreshLayout refresh = c.get().getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.refreshLayout);
            // Load-more is requested only after the first refresh has gone back to None.
            assertTrue(DeviceHost.await(() -> refresh.getState() == RefreshState.None));
            assertTrue(refresh.autoLoadMore());
            // 24 from the first page plus the 3 left over gives 27.
            assertTrue(DeviceHost.await(() -> photos.getAdapter().getItemCount() == 27));
            // Tab 3 holds the card's videos, two of them.
            RecyclerView videos = DeviceHost.albumList(c.get(), 3);
            assertEquals(2, videos.getAdapter().getItemCount());
            assertEquals("20261202_111800.MP4", RemoteVideoFragment.getAlbumBeans().get(0).getFtpName());
        }
    }

    @Test
    public void anEmptyCardShowsTheEmptyView() throws Exception {
        // Deleting before the activity is built means the first listing already finds no photos.
        for (File f : new File(drone.card.root, "picture").listFiles()) {
            f.delete();
        }
        try (ActivityController<MediaActivity> c = album()) {
            // Only brings tab 2 up; its list is not needed, since the empty view is what is
            // checked.
            DeviceHost.albumList(c.get(), 2);
            View page = c.get().getSupportFragmentManager().findFragmentByTag("tab2").getView();
            assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        }
    }

    @Test
    public void aDevicePhotoIsViewedDownloadedAndDeleted() throws Exception {
        try (ActivityController<MediaActivity> c = album()) {
            RecyclerView photos = DeviceHost.albumList(c.get(), 2);
            // Cell 1 is the second photo in newest-first order, and the viewer counts from one, so
            // its title reads "2/3".
            DeviceHost.cell(photos, 1).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(RemoteShowPhotoActivity.class.getName(), open.getComponent().getClassName());
            RemoteShowPhotoActivity viewer = Robolectric.buildActivity(RemoteShowPhotoActivity.class, open).setup().get();
            assertEquals("2/3", ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());
            viewer.findViewById(R.id.download_btn).performClick();
            // The download keeps the card's file name: 20261202_111500.JPG is the second of
            // 20261203, 20261202 and 20261201.
            File saved = new File(saveFolder, "20261202_111500.JPG");
            assertTrue(DeviceHost.await(() -> RemotePhotoFragment.getAlbumBeans().get(1).isDownload()));
            // Equal lengths show the whole file was copied, not just a part of it.
            assertEquals(new File(drone.card.root, "picture/20261202_111500.JPG").length(), saved.length());
            // Delete asks for confirmation; only the dialog's positive button goes on.
            viewer.findViewById(R.id.delete_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The photo is removed from the card itself, the list drops from 3 to 2, and the
            // downloaded copy is removed as well.
            assertTrue(DeviceHost.await(() -> !new File(drone.card.root, "picture/20261202_111500.JPG").exists()));
            assertTrue(DeviceHost.await(() -> RemotePhotoFragment.getAlbumBeans().size() == 2));
            assertFalse(saved.exists());
        }
    }

    @Test
    public void aDeviceVideoOffersItsDownloadThenPlays() throws Exception {
        try (ActivityController<MediaActivity> c = album()) {
            RecyclerView videos = DeviceHost.albumList(c.get(), 3);
            // The click only records an intent, so the viewer is built from the next started
            // activity.
            DeviceHost.cell(videos, 0).performClick();
            RemoteShowVideoActivity viewer = Robolectric.buildActivity(RemoteShowVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.content_vp);
            // Pressing play on a video that is not yet downloaded shows a dialog offering the
            // download instead of playing.
            pager.getChildAt(0).findViewById(R.id.play_btn).performClick();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(DeviceHost.await(() -> RemoteVideoFragment.getAlbumBeans().get(0).isDownload()));
            // Refreshes the pager after the download so its page is rebuilt before play is pressed
            // again.
            pager.getAdapter().notifyDataSetChanged();
            pager.getChildAt(0).findViewById(R.id.play_btn).performClick();
            Intent play = shadowOf(app).getNextStartedActivity();
            // Once downloaded, play goes straight to a view intent with no dialog.
            assertEquals(Intent.ACTION_VIEW, play.getAction());
        }
    }
}
