/*
 * Checks that the app opens on its welcome screen in a landscape, phone-sized configuration. The
 * test confirms the application class and resolves the package's launch intent through the package
 * manager. It builds the activity from that intent and lets the main looper run a second of posted
 * work. It then reads the version label and checks that every main button and product view is
 * visible.
 */
package com.valdelix.macrochip.sj.gps.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class WelcomeScreenTest {
    @Test
    public void startShowsWelcomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fails at once if the manifest's application class is not the one the rest of the app
        // expects, before any screen is built.
        assertTrue(app instanceof MyApplication);
        // Phone.setUp prepares the app before any activity exists, the same order every test here
        // uses.
        Phone.setUp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must resolve to the welcome activity, so a changed manifest fails
        // here rather than on a later cast.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Robolectric's main looper does not advance time by itself, so a second of idling runs
        // posts that setup() alone leaves pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("AppVer:1.6.3", ((TextView) welcome.findViewById(R.id.version_tv)).getText().toString());
        // Each of the seven ids must be shown; one hidden or missing view fails the loop.
        for (int id : new int[]{R.id.quick_start_btn, R.id.control_btn, R.id.learn_btn, R.id.album_btn, R.id.support_btn,
                R.id.product_model, R.id.img_product}) {
            assertEquals(View.VISIBLE, welcome.findViewById(id).getVisibility());
        }
    }
}
