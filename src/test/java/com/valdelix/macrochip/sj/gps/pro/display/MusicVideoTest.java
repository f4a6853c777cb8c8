/*
 * Records a music video against a HY drone in a zone that is off by a half hour. On
 * HyControlActivity the test opens the music list, picks the first real track and starts recording
 * after confirming. It waits for record_start at the drone and then for the recording to stop by
 * itself, bringing record_stop. Afterwards BaseApplication.SAVE_PATH must hold exactly one mp4,
 * named with _music.mp4, with a video and an audio track. Its first audio sample must equal the
 * first sample of one file in the external cache's music folder. The old zone is restored in
 * finally.
 */
package com.valdelix.macrochip.sj.gps.pro.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TimeZone;

/** A music video: a track from the app's music is chosen, the recording ends with it and carries its sound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MusicVideoTest {
    @Test
    public void recordingWithMusicStopsAfterTheTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone whose zone is off by a half hour
        TimeZone zone = TimeZone.getDefault();
        // Set before Phone.setUp, so the app starts in this zone; the finally block restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            // controlScreen returns the screen's controller; get() gives the activity.
            HyControlActivity screen = DeviceHost.controlScreen(HyControlActivity.class).get();
            screen.findViewById(R.id.music_btn).performClick();
            TextView musicTv = screen.findViewById(R.id.music_tv);
            assertTrue(musicTv.isShown());
            musicTv.performClick();
            // the tracks copied from the assets at start, after "none"
            RecyclerView list = screen.findViewById(R.id.select_music_view).findViewById(R.id.content_rv);
            // Polled rather than read once, since the list is not full as soon as it is shown.
            assertTrue(DeviceHost.await(() -> list.getAdapter().getItemCount() == 11));
            // A RecyclerView binds rows only when laid out, so without this measure and layout
            // findViewHolderForAdapterPosition would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 4000, 200);
            // Position 1 is the first real track, after "none" at 0.
            View track = list.findViewHolderForAdapterPosition(1).itemView;
            String name = ((TextView) track.findViewById(R.id.name_tv)).getText().toString();
            String duration = ((TextView) track.findViewById(R.id.duration_tv)).getText().toString();
            // the placeholder tracks last 2 to 4 s, as the phone's media framework reads them
            assertTrue(duration, duration.matches("00:0[234]"));
            track.findViewById(R.id.play_iv).performClick();
            // Choosing a track puts its name in the music label.
            assertTrue(musicTv.getText().toString().contains(name));
            screen.findViewById(R.id.video_btn).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the confirm click posts to the main looper before the progress bar is
            // polled.
            shadowOf(Looper.getMainLooper()).idle();
            View bar = screen.findViewById(R.id.progress_bar);
            assertTrue(DeviceHost.await(() -> bar.getVisibility() == View.VISIBLE));
            assertTrue(DeviceHost.await(() -> drone.received.contains("record_start")));
            // the track's seconds and two more: the recording stops by itself
            assertTrue(DeviceHost.await(() -> bar.getVisibility() == View.GONE, 40000));
            assertTrue(DeviceHost.await(() -> drone.received.contains("record_stop")));
            // Exactly one start: the stop at the track's end does not begin a new recording.
            assertEquals(1, drone.received.stream().filter("record_start"::equals).count());
            // the recording carries the track's sound, merged in place of the plain recording
            File folder = new File(BaseApplication.SAVE_PATH);
            // The merged file is awaited by its _music.mp4 suffix, and only one must exist.
            assertTrue(DeviceHost.await(() -> folder.list((d, n) -> n.endsWith("_music.mp4")).length == 1));
            File[] videos = folder.listFiles((d, n) -> n.endsWith(".mp4"));
            // A single mp4 in all shows the merged file replaced the plain recording rather than
            // sitting beside it.
            assertEquals(1, videos.length);
            MediaExtractor merged = new MediaExtractor();
            merged.setDataSource(videos[0].getPath());
            // Track order is fixed: video at 0, audio at 1.
            assertEquals(2, merged.getTrackCount());
            assertTrue(merged.getTrackFormat(0).getString(MediaFormat.KEY_MIME).startsWith("video/"));
            assertTrue(merged.getTrackFormat(1).getString(MediaFormat.KEY_MIME).startsWith("audio/"));
            // Only the audio track is selected, so firstSample reads sound and not video.
            merged.selectTrack(1);
            byte[] first = firstSample(merged);
            boolean fromATrack = false;
            // Every cached track is checked; one match is enough, since |= keeps any earlier true.
            for (File music : new File(app.getExternalCacheDir(), "music").listFiles()) {
                MediaExtractor sound = new MediaExtractor();
                sound.setDataSource(music.getPath());
                sound.selectTrack(0);
                fromATrack |= Arrays.equals(first, firstSample(sound));
            }
            assertTrue(fromATrack);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Reads the first sample of the selected track into a 65536-byte buffer (1 << 16) and returns
     * only the bytes readSampleData reports. With no sample it returns -1, and Arrays.copyOf then
     * throws, so an empty track fails the test instead of comparing as empty.
     */
    private static byte[] firstSample(MediaExtractor extractor) {
        ByteBuffer buffer = ByteBuffer.allocate(1 << 16);
        return Arrays.copyOf(buffer.array(), extractor.readSampleData(buffer, 0));
    }
}
