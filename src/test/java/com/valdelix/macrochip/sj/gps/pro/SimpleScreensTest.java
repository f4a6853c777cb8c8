/*
 * Exercises the welcome screen's buttons and the screens they open, in a 640x360 dp landscape
 * configuration. Before each test, start sets up the phone through Phone.setUp, resets
 * MyApplication.drone to 0 and builds a fully resumed WelcomeActivity. A test clicks a view, lets
 * the main looper run where the app posts work, and then reads the next started intent from the
 * shadow application. startedActivity builds the screen that intent targets. Static state such as
 * MyApplication.protocol and TransformationUtils.lastClickTime is shared between tests, so each
 * test that depends on it sets it first.
 */
package com.valdelix.macrochip.sj.gps.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.valdelix.baselibrary.activity.LookTextActivity;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.LearnFlyVideoPlayActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.VisonControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.WebVideoActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.QuickStartActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SupportActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.mode.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.utils.TransformationUtils;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // The static drone value outlives each test. productModelPickSetsDroneAndLocksForDrone2
        // leaves it at 2, which would otherwise lock the model picker for later tests.
        MyApplication.drone = 0;
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @After
    public void idle() {
        // Runs any main-looper tasks still queued at the end of a test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the oldest started intent that has not been read yet, checks that it targets the given
     * class, and builds that activity with the same intent through onResume. If nothing was
     * started, the intent is null and the call throws.
     */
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
        // Four model rows. In the two picks below, the clicked row's index becomes the drone
        // value: row 1 gives 1 and row 2 gives 2.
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
        // The content frame holds the screen's layout plus one more child. After 3 s of looper
        // time only one child remains.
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
        // The button's tag records the page it scrolled to. The first click gives page 1 and tag
        // 1, and the second click returns to page 0.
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
        // The expected URI is built from the package name and the raw resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.video,
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void supportListsLogFilesAndOpensOne() {
        // Writing a line first makes sure at least one log file exists, so the list cannot be
        // empty.
        LogManager.getInstance().addLog("support test line");
        welcome.findViewById(R.id.support_btn).performClick();
        SupportActivity support = startedActivity(SupportActivity.class);
        ListView list = support.findViewById(R.id.log_lv);
        assertTrue(list.getAdapter().getCount() > 0);
        File first = LogManager.getInstance().getFiles()[0];
        // The list's rows follow the order of LogManager's files. Tapping row 0 must pass that
        // same file's path to the viewer.
        assertEquals(first.getName(), list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        LookTextActivity look = startedActivity(LookTextActivity.class);
        assertEquals(first.getPath(), look.getIntent().getStringExtra("FILE_PATH"));
        support.findViewById(R.id.delete_all_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void controlWithoutDeviceOpensTheHyScreenOncePerSecond() {
        MyApplication.protocol = ProtocolEnum.HY;
        // Zeroing the last click time lets the first click through. The second click comes without
        // any time passing, so nothing is started and the next intent is null.
        TransformationUtils.lastClickTime = 0;
        View control = welcome.findViewById(R.id.control_btn);
        control.performClick();
        // The screen is started from a posted task, so the looper must run before the intent can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HyControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void controlOpensTheScreenOfTheDetectedProtocol() {
        MyApplication.protocol = ProtocolEnum.VISON;
        TransformationUtils.lastClickTime = 0;
        welcome.findViewById(R.id.control_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VisonControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MyApplication.protocol = ProtocolEnum.SHIJI;
        TransformationUtils.lastClickTime = 0;
        welcome.findViewById(R.id.control_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Leaves the static protocol at HY, as the other control tests expect or set it.
        MyApplication.protocol = ProtocolEnum.HY;
    }

    @Test
    public void controlWithoutGpsShowsTheErrorDialog() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without a GPS provider, clicking Control starts no screen and shows an error dialog
        // instead.
        shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);
        TransformationUtils.lastClickTime = 0;
        welcome.findViewById(R.id.control_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void controlWithoutPermissionStaysOnWelcome() {
        // Denies fine location. The click then issues a permission request whose first entry is
        // READ_MEDIA_IMAGES and which appears as one REQUEST_PERMISSIONS intent; the toast shows
        // the permission error.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TransformationUtils.lastClickTime = 0;
        welcome.findViewById(R.id.control_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageScreenLoadsTheGivenAddress() {
        String url = "http://127.0.0.1:8080/help.html";
        // Built straight from WebVideoActivity.intent rather than through the welcome screen.
        // Robolectric's WebView shadow records the requested URL without fetching it.
        WebVideoActivity web = Robolectric.buildActivity(WebVideoActivity.class, WebVideoActivity.intent(app, url)).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
