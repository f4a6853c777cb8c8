package com.valdelix.macrochip.sj.gps.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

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
    private final Deque<Activity> back = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Log.i("StartProgram", "application " + app.getClass().getName());
        Drone.Protocol protocol = Drone.Protocol.valueOf(System.getProperty("protocol", "HY").toUpperCase());
        try (Drone drone = new Drone(protocol)) {
            System.out.println("drone stand-in on 127.0.0.1 speaking " + protocol);
            Phone.setUp(app);
            System.out.println("phone media in " + Phone.placeMedia(app, Integer.getInteger("phoneMedia", 0)));
            if (Boolean.getBoolean("usb")) {
                Phone.plugUsb(app, drone);
            } else {
                Phone.joinWifi(app);
            }
            run(app);
            System.out.println("drone received: " + drone.received + drone.usbReceived());
            System.out.println(String.format("drone: armed %s, flying %s, mode %s, returning %s, height %.1f m, %.1f m from the phone",
                    drone.armed, drone.flying, drone.mode, drone.returning, drone.height, drone.distanceToPhone()));
        }
        Thread.sleep(300);
        System.out.println("---- the app's log ----");
        for (File log : LogManager.getInstance().getFiles()) {
            System.out.println(new String(java.nio.file.Files.readAllBytes(log.toPath()), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private void run(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        File dir = new File("target/screens");
        dir.mkdirs();
        int step = 1;
        screenshot(dir, step++);
        String taps = System.getProperty("taps", "").trim();
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("[ ,]+")) {
            if (tap.equals("wait")) {
                // the user waits 5 s and watches
                for (int i = 0; i < 50; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                screenshot(dir, step++);
                continue;
            }
            View view = find(app, tap.split("=")[0]);
            if (tap.equals("slide")) {
                // the user slides the open dialog's slider to confirm
                System.out.println("slide");
                DeviceHost.slide();
            } else if (tap.contains("=") && view instanceof TextView) {
                System.out.println("type " + tap);
                ((TextView) view).setText(tap.split("=", 2)[1]);
            } else if (view == null) {
                System.out.println("no view '" + tap + "' on " + current.getClass().getSimpleName());
            } else {
                System.out.println("tap " + tap);
                view.performClick();
            }
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null) {
                show(next);
                next = shadowOf(app).getNextStartedActivity();
            }
            while (current.isFinishing() && !back.isEmpty()) {
                current = back.pop();
                settle();
            }
            screenshot(dir, step++);
        }
    }

    /**
     * "id" is the view with that id; "id:text" the one of those views whose text or tag is the
     * text. An open dialog, then open popup windows are searched before the activity.
     */
    private View find(Application app, String tap) {
        String[] parts = tap.split(":", 2);
        int resId = current.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        roots.add(current.getWindow().getDecorView());
        for (View root : roots) {
            List<View> found = new ArrayList<>();
            collect(root, resId, found);
            for (View v : found) {
                Object label = v instanceof TextView ? ((TextView) v).getText().toString() : v.getTag();
                if (parts.length == 1 || parts[1].equals(label) || parts[1].equals(v.getTag())) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private void show(Intent intent) throws Exception {
        if (current != null) {
            back.push(current);
        }
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        current = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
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
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", step, current.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shown: " + current.getClass().getName() + " -> " + file);
    }
}
