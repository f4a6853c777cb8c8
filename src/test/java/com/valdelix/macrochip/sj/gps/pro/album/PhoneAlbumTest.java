/*
 * Exercises the album's phone tabs over a folder that Phone.placeMedia(app, 3) fills before each
 * test. The checks find three photos named IMG_0 to IMG_2.jpg beside video files such as
 * VID_0.mp4. Tab 0 lists the photos and tab 1 the videos. album() builds MediaActivity on the
 * folder, and each click is followed through the intent Robolectric recorded for it, whether that
 * is a viewer, a player or a share chooser. Deletes go through a confirm dialog and are polled for
 * on disk and in the list.
 */
package com.valdelix.macrochip.sj.gps.pro.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravetra.R;
import com.bravetra.activity.MediaActivity;
import com.bravetra.activity.ShowPhotoActivity;
import com.bravetra.activity.ShowVideoActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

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
import java.util.ArrayList;
import java.util.TimeZone;

/** The album's tabs of the phone's photos and videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PhoneAlbumTest {
    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // The folder is refilled before every test, so deletions in one test do not carry into the
        // next.
        folder = Phone.placeMedia(app, 3);
    }

    private ActivityController<MediaActivity> album() {
        return Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, folder.getPath() + "/")).setup();
    }

    @Test
    public void photosAreListedNewestFirstUnderDateTitlesAndOpen() throws Exception {
        try (ActivityController<MediaActivity> c = album()) {
            // The save path comes straight from the intent, trailing slash included.
            assertEquals(folder.getPath() + "/", Setting.savePath);
            RecyclerView rv = DeviceHost.albumList(c.get(), 0);
            // Six adapter items against three photos in the viewer's list: the grid carries rows
            // that are not photos.
            assertEquals(6, rv.getAdapter().getItemCount());
            // GONE here is the counterpart of the VISIBLE empty view in
            // anEmptyFolderShowsTheEmptyView.
            assertEquals(View.GONE, c.get().findViewById(R.id.empty_view).getVisibility());
            // Adapter position 3 opens photo index 1, IMG_1.jpg, so grid positions and photo
            // indexes differ by the rows that are not photos.
            DeviceHost.cell(rv, 3).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(ShowPhotoActivity.class.getName(), open.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            ArrayList<AlbumBean> photos = (ArrayList<AlbumBean>) open.getSerializableExtra("ALBUM_LIST");
            assertEquals(3, photos.size());
            assertEquals("IMG_1.jpg", photos.get(1).getFile().getName());
            // -1 is only the default for a missing extra; the photo index must be 1.
            assertEquals(1, open.getIntExtra("NOW_INDEX", -1));
            ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, open).setup().get();
            // The title is index plus one over the count: index 1 of 3 gives "2/3", and moving to
            // page 2 gives "3/3".
            assertEquals("2/3", ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());
            ((ViewPager) viewer.findViewById(R.id.content_vp)).setCurrentItem(2);
            assertEquals("3/3", ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());
        }
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() throws Exception {
        // Emptied before the activity is built, so its first load finds nothing.
        for (File f : folder.listFiles()) {
            f.delete();
        }
        try (ActivityController<MediaActivity> c = album()) {
            // The condition is never true, so this is a plain 10000 ms wait whose result is
            // ignored; it gives loading time to finish before the empty view is read.
            DeviceHost.await(() -> false, 10000);
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.empty_view).getVisibility());
        }
    }

    @Test
    public void videosShowTheirLengthAndPlay() throws Exception {
        // a phone whose zone is off by a half hour
        TimeZone zone = TimeZone.getDefault();
        // Changed only for this test; the finally block puts the old zone back so later tests run
        // in the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try (ActivityController<MediaActivity> c = album()) {
            RecyclerView rv = DeviceHost.albumList(c.get(), 1);
            // Two items in the video tab; cell 1 is the placed clip.
            assertEquals(2, rv.getAdapter().getItemCount());
            // the placed clip lasts 2 s, as the phone's media framework reads it from the file
            assertEquals("00:02", ((TextView) DeviceHost.cell(rv, 1).findViewById(R.id.duration_tv)).getText().toString());
            DeviceHost.cell(rv, 1).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            ShowVideoActivity viewer = Robolectric.buildActivity(ShowVideoActivity.class, open).setup().get();
            ViewPager pager = viewer.findViewById(R.id.content_vp);
            pager.getChildAt(0).findViewById(R.id.play_btn).performClick();
            Intent play = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals("video/*", play.getType());
            assertEquals("content", play.getData().getScheme());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void editSelectsSharesAndDeletes() throws Exception {
        try (ActivityController<MediaActivity> c = album()) {
            MediaActivity album = c.get();
            RecyclerView rv = DeviceHost.albumList(album, 0);
            album.findViewById(R.id.edit_btn).performClick();
            // The edit bar is added as a fragment, and idling the main looper lets that
            // transaction run so the "edit" fragment has a view.
            shadowOf(Looper.getMainLooper()).idle();
            View bar = album.getSupportFragmentManager().findFragmentByTag("edit").getView();
            assertNotNull(bar);
            // In edit mode a click selects the cell instead of opening it, so the share carries
            // one URI.
            DeviceHost.cell(rv, 1).performClick();
            bar.findViewById(R.id.share_btn).performClick();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            // Sharing goes through a chooser, and the real share intent sits inside it under
            // EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            ArrayList<Uri> one = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(1, one.size());
            // Select now marks every photo, so the next share is SEND_MULTIPLE with all three.
            bar.findViewById(R.id.select_btn).performClick();
            bar.findViewById(R.id.share_btn).performClick();
            share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
            assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
            bar.findViewById(R.id.delete_btn).performClick();
            // This dialog is the platform AlertDialog, unlike the appcompat one in the device
            // album tests; the other cast would throw.
            android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Deleting the selection removes all three photos but leaves the video, and the photo
            // grid drops to zero items, rows that are not photos included.
            assertTrue(DeviceHost.await(() -> !new File(folder, "IMG_0.jpg").exists()));
            assertFalse(new File(folder, "IMG_2.jpg").exists());
            assertTrue(new File(folder, "VID_0.mp4").exists());
            assertTrue(DeviceHost.await(() -> rv.getAdapter().getItemCount() == 0));
        }
    }
}
