/*
 * Checks three things: that the app's log file receives crash traces, that the crash handler
 * writes to it, and that the app ends itself only after a full, uninterrupted background delay.
 * Both tests read the log through logText, which joins every file in the "Logcat" folder under the
 * external cache directory. logContains polls that text until a deadline.
 */
package com.valdelix.macrochip.sj.gps.pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

/** The app's log file, its crash handler and its exit after a while in the background. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private static String logText(Application app) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = new File(app.getExternalCacheDir(), "Logcat").listFiles();
        // listFiles gives null when the folder does not exist. That case is read as no files, so
        // the result is then an empty string.
        for (File f : files == null ? new File[0] : files) {
            sb.append(new String(Files.readAllBytes(f.toPath())));
        }
        return sb.toString();
    }

    /**
     * Rereads the whole log every 20 ms for up to 3 s. It returns true at the first match, and
     * false only once the deadline has passed.
     */
    private static boolean logContains(Application app, String text) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            if (logText(app).contains(text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void crashHandlerWritesTheExceptionToTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Calls the installed default handler directly rather than throwing. The exception carries
        // a distinctive message, which the log must then show as its class name and message.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom-4711"));
        assertTrue(logContains(app, "java.lang.IllegalStateException: boom-4711"));
        assertTrue(logText(app).contains("open app"));
    }

    @Test
    @SuppressWarnings("removal")
    public void appEndsOnlyAfterTheWholeDelayInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // One second short of the exit delay. For example, a delay of 10000 ms gives 9000 ms, so
        // neither spell below reaches the delay on its own.
        Duration almost = Duration.ofMillis(ConfigureInfo.exitAppDelayed - 1000);
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(almost);
        // Coming back to the foreground between the two spells must cancel the pending exit. The
        // screen then idles in the foreground for the same span, and it must still not be
        // finishing afterwards.
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(almost);
        assertFalse(c.get().isFinishing());
        c.pause().stop();
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM survives the app's exit. The
        // empty checkPermission lets every other check pass, including the restore in the finally
        // block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigureInfo.exitAppDelayed));
            // Reached only if a full delay in the background made no exit attempt.
            fail("the app should have ended its process");
        } catch (SecurityException expected) {
            assertTrue(c.get().isFinishing());
            // the last line and the closing marker, each on its own line
            String log = logText(app);
            assertTrue(log.contains("exit app") && log.contains("关闭日志记录"));
            assertTrue(log.lines().noneMatch(l -> l.contains("exit app") && l.contains("关闭日志记录")));
        } finally {
            // Puts the earlier security manager back even when an assertion fails, so later tests
            // can exit normally.
            System.setSecurityManager(before);
        }
    }
}
