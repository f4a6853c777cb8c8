package com.valdelix.macrochip.sj.gps.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.host.UsbPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The program under its host (started by Launcher, not by Surefire): Robolectric creates the
 * application from the manifest and starts its launcher activity; then the view ids named in
 * the system property "taps" are tapped in order, with a screenshot after each step. The drone
 * stand-in speaks the protocol in the system property "protocol" (HY by default), over Wi-Fi, or
 * over its USB cable when the system property "usb" is true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class StartProgram {
    private Activity current;
    private Drone drone;
    private UsbPeer peer;
    private Toast toast;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Deque<Activity> back = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Log.i("StartProgram", "application " + app.getClass().getName());
        Drone.Protocol protocol = Drone.Protocol.valueOf(System.getProperty("protocol", "HY").toUpperCase());
        // the app may end its own process (its exit after a while in the background)
        Thread exit = new Thread(() -> {
            System.out.println("the app ended its process");
            printLog();
        });
        Runtime.getRuntime().addShutdownHook(exit);
        try {
            runWithDrone(app, protocol);
        } finally {
            Runtime.getRuntime().removeShutdownHook(exit);
        }
        Thread.sleep(300);
        printLog();
    }

    private void runWithDrone(Application app, Drone.Protocol protocol) throws Exception {
        try (Drone drone = new Drone(protocol)) {
            this.drone = drone;
            System.out.println("drone stand-in on 127.0.0.1 speaking " + protocol);
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("drone.")) {
                    setDrone(name + "=" + System.getProperty(name));
                }
            }
            Phone.setUp(app);
            System.out.println("phone media in " + Phone.placeMedia(app, Integer.getInteger("phoneMedia", 0)));
            if (Boolean.getBoolean("usb")) {
                peer = Phone.plugUsb(app, drone);
            } else {
                Phone.joinWifi(app);
            }
            run(app);
            videos();
            System.out.println("drone received: " + drone.received + drone.usbReceived());
            System.out.println(String.format("drone: armed %s, flying %s, mode %s, returning %s, height %.1f m, heading %d°, %.1f m from the phone; limits: distance %d m, height %d m, return height %d m",
                    drone.armed, drone.flying, drone.mode, drone.returning, drone.height, drone.yaw, drone.distanceToPhone(), drone.maxDistance, drone.maxHeight, drone.returnHeight));
        }
    }

    /** The videos in the app's folder, as the phone's media framework knows them. */
    private static void videos() {
        File[] files = new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(".mp4"));
        for (File f : files == null ? new File[0] : files) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(f.getPath());
            System.out.println("video " + f.getName() + ": " + media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + " ms, "
                    + media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x" + media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    + ", sound " + media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        }
    }

    private static void printLog() {
        System.out.println("---- the app's log ----");
        try {
            for (File log : LogManager.getInstance().getFiles()) {
                System.out.println(new String(java.nio.file.Files.readAllBytes(log.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    private void run(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        File dir = new File("target/screens");
        dir.mkdirs();
        // no screenshot of an earlier run is left beside this run's
        for (File old : dir.listFiles()) {
            old.delete();
        }
        int step = 1;
        screenshot(dir, step++);
        String taps = System.getProperty("taps", "").trim();
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(" +")) {
            step(app, tap);
            settle();
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null) {
                show(next);
                next = shadowOf(app).getNextStartedActivity();
            }
            // a finished screen is destroyed; the one below it shows again
            for (Activity a : new ArrayList<>(back)) {
                if (a.isFinishing()) {
                    back.remove(a);
                    controllers.remove(a).destroy();
                }
            }
            while (current.isFinishing() && !back.isEmpty()) {
                ActivityController<? extends Activity> done = controllers.remove(current);
                done.pause();
                current = back.pop();
                controllers.get(current).restart().resume();
                Phone.show(current);
                done.stop().destroy();
                settle();
            }
            if (current.isFinishing()) {
                controllers.get(current).pause().stop().destroy();
                System.out.println("the app has no screen left");
                break;
            }
            screenshot(dir, step++);
        }
    }

    private void step(Application app, String tap) throws Exception {
        String[] parts = tap.split(":");
        if (tap.equals("wait")) {
            // the user waits 5 s and watches
            pass(5);
        } else if (tap.equals("slide")) {
            // the user slides the open dialog's slider to confirm
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.slide_unlock_view) != null) {
                System.out.println("slide");
                DeviceHost.slide();
            } else {
                System.out.println("no slider to slide");
            }
        } else if (tap.equals("back")) {
            // the phone's back key: the open dialog closes, else the screen goes back
            System.out.println("back");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                current.onBackPressed();
            }
        } else if (parts[0].equals("away")) {
            // the app goes to the background (the home key) and is brought back after N s
            System.out.println("away " + parts[1] + " s");
            controllers.get(current).pause().stop();
            pass(Integer.parseInt(parts[1]));
            controllers.get(current).restart().resume();
        } else if (tap.startsWith("drone.")) {
            setDrone(tap);
        } else if (tap.equals("unplug")) {
            System.out.println("the drone's cable unplugged");
            Phone.unplugUsb(app, peer);
        } else if (tap.equals("plug")) {
            System.out.println("the drone's cable plugged in");
            peer = Phone.plugUsb(app, drone);
        } else if (parts[0].equals("drag") || parts[0].equals("hold")) {
            View view = find(app, parts[1]);
            if (view == null) {
                System.out.println("no view '" + parts[1] + "' on " + current.getClass().getSimpleName());
            } else if (parts[0].equals("hold")) {
                System.out.println("long press " + parts[1]);
                view.performLongClick();
            } else {
                System.out.println("drag " + parts[1] + " by " + parts[2] + " for " + parts[3] + " s");
                String[] by = parts[2].split(",");
                drag(view, Float.parseFloat(by[0]), Float.parseFloat(by[1]), Float.parseFloat(parts[3]));
            }
        } else {
            String name = tap.split("[=#]")[0];
            View view = find(app, name);
            if (view == null) {
                System.out.println("no view '" + name + "' on " + current.getClass().getSimpleName());
            } else if (tap.contains("=") && view instanceof TextView) {
                System.out.println("type " + tap);
                ((TextView) view).setText(tap.split("=", 2)[1]);
            } else if (tap.contains("#") && view instanceof ViewGroup) {
                // the N-th shown row of a list or grid
                int n = Integer.parseInt(tap.substring(tap.indexOf('#') + 1)) - 1;
                View row = ((ViewGroup) view).getChildAt(n);
                System.out.println("tap row " + (n + 1) + " of " + name);
                if (row == null) {
                    System.out.println("no row " + (n + 1));
                } else if (view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    list.performItemClick(row, list.getFirstVisiblePosition() + n, row.getId());
                } else {
                    // the row itself, or where it has no action of its own, its first part that has one
                    View part = DeviceHost.find(row, v -> v.hasOnClickListeners());
                    (part != null ? part : row).performClick();
                }
            } else {
                System.out.println("tap " + tap);
                view.performClick();
            }
        }
    }

    /** The user's finger: down at the view's centre, moved by a fraction of its size, held, released. */
    private static void drag(View view, float dx, float dy, float seconds) throws InterruptedException {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        DeviceHost.touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            DeviceHost.touch(view, MotionEvent.ACTION_MOVE, x + dx * view.getWidth() * i / 10, y + dy * view.getHeight() * i / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        pass(seconds);
        DeviceHost.touch(view, MotionEvent.ACTION_UP, x + dx * view.getWidth(), y + dy * view.getHeight());
    }

    /** Lets the UI and the device run for the given seconds. */
    private static void pass(float seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** "drone.field=value": the drone stand-in's public field set, e.g. its remote's shutter held. */
    private void setDrone(String assignment) throws Exception {
        String[] parts = assignment.substring("drone.".length()).split("=", 2);
        Field field = Drone.class.getField(parts[0]);
        Class<?> type = field.getType();
        Object value = type == boolean.class ? Boolean.valueOf(parts[1]) : type == int.class ? Integer.valueOf(parts[1])
                : type == short.class ? Short.valueOf(parts[1]) : type == long.class ? Long.valueOf(parts[1])
                : type == double.class ? Double.valueOf(parts[1]) : parts[1];
        field.set(drone, value);
        System.out.println("drone: " + parts[0] + " = " + value);
    }

    /**
     * "id" is the view with that id (or of that type, where it has no id); "id:text" the one of
     * those views whose text or tag is the text; ":text" any view showing that text. The
     * dialogs and popup windows open over the screen are searched, newest first; the screen
     * only while none of them covers it (a dialog, a focusable or a full-screen popup).
     */
    private View find(Application app, String tap) {
        String[] parts = tap.replace('_', ' ').split(":", 2);
        parts[0] = parts[0].replace(' ', '_');
        int resId = current.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        List<View> roots = windowsOver();
        Collections.reverse(roots);
        boolean covered = false;
        for (View window : roots) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            covered |= (params.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0
                    || params.width == ViewGroup.LayoutParams.MATCH_PARENT && params.height == ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (!covered) {
            roots.add(current.getWindow().getDecorView());
        }
        for (View root : roots) {
            List<View> found = new ArrayList<>();
            collect(root, v -> parts[0].isEmpty() || (resId != 0 ? v.getId() == resId : v.getClass().getSimpleName().equals(parts[0])), found);
            for (View v : found) {
                Object label = v instanceof TextView ? ((TextView) v).getText().toString() : v.getTag();
                if (parts.length == 1 || parts[1].equals(label) || parts[1].equals(v.getTag())) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The dialogs and popup windows open over the screen, oldest first. */
    private List<View> windowsOver() {
        View screen = current.getWindow().getDecorView();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews();
        List<View> over = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != screen; i--) {
            int type = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).type;
            if (windows.get(i).isShown() && type != WindowManager.LayoutParams.TYPE_TOAST && type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                over.add(0, windows.get(i));
            }
        }
        return over;
    }

    private static void collect(View view, Predicate<View> wanted, List<View> found) {
        if (wanted.test(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wanted, found);
            }
        }
    }

    private void show(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // another app's screen (the phone's share chooser, a player): it has none here
            Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            System.out.println("to another app: " + inner.getAction() + " " + inner.getType() + " " + (inner.getData() != null ? inner.getData()
                    : inner.getExtras() != null ? inner.getExtras().get(Intent.EXTRA_STREAM) : ""));
            return;
        }
        Activity opener = current;
        if (opener != null) {
            // the screen that opens another is paused, and stopped once the other shows
            controllers.get(opener).pause();
            back.push(opener);
        }
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
        current = controller.get();
        if (opener != null) {
            controllers.get(opener).stop();
        }
        controllers.put(current, controller);
        Phone.show(current);
        settle();
    }

    /** Lets the UI and the device run for a second of app time. */
    private static void settle() throws InterruptedException {
        // the phone's GPS reports its fix each second
        Phone.fix(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void screenshot(File dir, int step) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // open dialogs and popup windows lie over the screen, centred, the newest on top
        for (View window : windowsOver()) {
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File(dir, String.format("%02d-%s.png", step, current.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shown: " + current.getClass().getName() + " -> " + file);
    }
}
