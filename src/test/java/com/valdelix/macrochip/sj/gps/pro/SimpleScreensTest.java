package com.valdelix.macrochip.sj.gps.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.valdelix.baselibrary.activity.LookTextActivity;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.macrochip.sj.gps.pro.activity.LearnFlyVideoPlayActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.QuickStartActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SupportActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The welcome hub's simple jobs, each from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SimpleScreensTest {
    private Application app;
    private WelcomeActivity welcome;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        MyApplication.drone = 0;
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void productModelPickSetsDroneAndLocksForDrone2() {
        welcome.findViewById(R.id.product_model).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        assertEquals(4, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals(1, MyApplication.drone);
        assertFalse(popup.isShowing());
        welcome.findViewById(R.id.product_model).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        assertEquals(2, MyApplication.drone);
        // the 1 s poll locks the model once the drone is 2 or 3
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(welcome.findViewById(R.id.product_model).hasOnClickListeners());
    }

    @Test
    public void loadingPopupClosesAfterThreeSeconds() {
        View content = welcome.findViewById(android.R.id.content);
        assertEquals(2, ((ViewGroup) content).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((ViewGroup) content).getChildCount());
    }

    @Test
    public void quickStartScrollsDownThenBackToFirstPage() {
        welcome.findViewById(R.id.quick_start_btn).performClick();
        QuickStartActivity quickStart = startedActivity(QuickStartActivity.class);
        ViewPager pager = quickStart.findViewById(R.id.image_vp);
        View scroll = quickStart.findViewById(R.id.scroll_btn);
        scroll.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, scroll.getTag());
        scroll.performClick();
        assertEquals(0, pager.getCurrentItem());
        quickStart.findViewById(R.id.back_btn).performClick();
        assertTrue(quickStart.isFinishing());
    }

    @Test
    public void tutorialPlaysTheRawVideo() {
        welcome.findViewById(R.id.learn_btn).performClick();
        LearnFlyVideoPlayActivity learn = startedActivity(LearnFlyVideoPlayActivity.class);
        VideoView video = learn.findViewById(R.id.play_vv);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.video,
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void supportListsLogFilesAndOpensOne() {
        LogManager.getInstance().addLog("support test line");
        welcome.findViewById(R.id.support_btn).performClick();
        SupportActivity support = startedActivity(SupportActivity.class);
        ListView list = support.findViewById(R.id.log_lv);
        assertTrue(list.getAdapter().getCount() > 0);
        File first = LogManager.getInstance().getFiles()[0];
        assertEquals(first.getName(), list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        LookTextActivity look = startedActivity(LookTextActivity.class);
        assertEquals(first.getPath(), look.getIntent().getStringExtra("FILE_PATH"));
        support.findViewById(R.id.delete_all_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }
}
