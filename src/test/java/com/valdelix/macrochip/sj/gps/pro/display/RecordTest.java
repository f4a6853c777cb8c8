/*
 * Runs recording on the control screen against a simulated SHIJI drone. A first tap on the record
 * button must show the recording clock, send "record_start" and grow a new .mp4 in the save
 * folder. A second tap must hide the clock, send "record_stop" and leave the file's size fixed.
 * The album screen, opened on the save folder, must then list the video with a duration under a
 * minute. Last, a new recording is started and the activity is paused, which must hide the clock
 * and send "record_stop" once more.
 */
package com.valdelix.macrochip.sj.gps.pro.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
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

import java.io.File;

/** Recording the display on the control screen: the device records too; leaving the screen stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class RecordTest {
    @Test
    public void recordButtonRecordsIntoTheSaveFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ActivityController<ControlActivity> controller = DeviceHost.controlScreen(ControlActivity.class);
            ControlActivity screen = controller.get();
            // The clock's visibility is how the test sees whether the screen is recording.
            View clock = screen.findViewById(R.id.video_time_chr);
            screen.findViewById(R.id.rec_video_btn).performClick();
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.VISIBLE));
            assertTrue(DeviceHost.await(() -> drone.received.contains("record_start")));
            File folder = new File(BaseApplication.SAVE_PATH);
            // Waits until the newest .mp4 exists and already holds data.
            assertTrue(DeviceHost.await(() -> newest(folder) != null && newest(folder).length() > 0));
            File video = newest(folder);
            // stopped by the button: the file is finished
            screen.findViewById(R.id.rec_video_btn).performClick();
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.INVISIBLE));
            assertTrue(DeviceHost.await(() -> drone.received.contains("record_stop")));
            long size = video.length();
            // A condition that never holds makes await simply run out its limit, 500 here; an
            // unchanged size after that wait shows nothing more is being written.
            DeviceHost.await(() -> false, 500);
            assertEquals(size, video.length());
            // the album lists it among the videos, with its length
            try (ActivityController<MediaActivity> album = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app, BaseApplication.SAVE_PATH)).setup()) {
                RecyclerView rv = DeviceHost.albumList(album.get(), 1);
                // Cell 1 must show a duration such as 00:07, two-digit seconds after 00:. The view
                // id comes from the album library's own R class.
                assertTrue(((TextView) DeviceHost.cell(rv, 1).findViewById(com.bravetra.R.id.duration_tv)).getText().toString().matches("00:\\d\\d"));
            }
            // leaving the screen stops a recording
            screen.findViewById(R.id.rec_video_btn).performClick();
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.VISIBLE));
            // Cleared so that the record_stop checked below can only come from the pause, not from
            // the stop tapped earlier.
            drone.received.clear();
            // Pausing the activity, with no tap, must end the recording.
            controller.pause();
            assertTrue(DeviceHost.await(() -> clock.getVisibility() == View.INVISIBLE));
            assertTrue(DeviceHost.await(() -> drone.received.contains("record_stop")));
        }
    }

    /**
     * Returns the .mp4 with the latest modification time. It returns null when there is none or
     * the folder cannot be listed, and on equal times the first one listed wins.
     */
    private static File newest(File folder) {
        File newest = null;
        File[] videos = folder.listFiles((d, n) -> n.endsWith(".mp4"));
        for (File f : videos == null ? new File[0] : videos) {
            if (newest == null || f.lastModified() > newest.lastModified()) newest = f;
        }
        return newest;
    }
}
