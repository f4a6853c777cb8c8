package com.valdelix.macrochip.sj.gps.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.MediaActivity;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.FakeMapEngine;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;
import com.valdelix.macrochip.sj.gps.pro.host.ShadowMapView;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.ws.maplibrary.CustomMapView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Predicate;

/** Test helpers for jobs that run against the drone stand-in. */
public final class DeviceHost {
    private DeviceHost() {
    }

    /** Lets the device and the main looper run until the condition holds (at most 30 s, room for a busy machine). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 30000);
    }

    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The control screen that the welcome screen's control button opens, as the program opens it. */
    public static <T extends Activity> ActivityController<T> controlScreen(Class<T> expected) throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent[] next = new Intent[1];
        await(() -> {
            welcome.findViewById(R.id.control_btn).performClick();
            next[0] = shadowOf(welcome).getNextStartedActivity();
            return next[0] != null;
        });
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("opened " + next[0].getComponent().getClassName());
        }
        ActivityController<T> screen = Robolectric.buildActivity(expected, next[0]).setup();
        Phone.show(screen.get());
        return screen;
    }

    /** The list of an album tab once it holds something (at most 30 s), laid out. */
    public static RecyclerView albumList(MediaActivity album, int tab) throws InterruptedException {
        int[] tabs = {com.bravetra.R.id.tab_photo, com.bravetra.R.id.tab_video, com.bravetra.R.id.tab_remote_photo, com.bravetra.R.id.tab_remote_video};
        album.findViewById(tabs[tab]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView[] found = new RecyclerView[1];
        await(() -> {
            View page = album.getSupportFragmentManager().findFragmentByTag("tab" + tab).getView();
            found[0] = page.findViewById(com.bravetra.R.id.content_rv);
            return found[0].getAdapter().getItemCount() > 0;
        });
        found[0].measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(620, View.MeasureSpec.EXACTLY));
        found[0].layout(0, 0, 1280, 620);
        return found[0];
    }

    public static View cell(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An AnalysisListener that keeps the codes it got, with their data. */
    public static class Codes implements AnalysisListener {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        public final List<byte[]> data = new CopyOnWriteArrayList<>();

        @Override
        public void data(int type, byte[] bytes) {
            codes.add(type);
            data.add(bytes);
        }

        public byte[] last(int code) {
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (codes.get(i) == code) {
                    return data.get(i);
                }
            }
            return null;
        }
    }

    /** The first view of the given type under view. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first view of the given type under view that shows text. */
    public static <T extends TextView> T find(View view, Class<T> type, String text) {
        return type.cast(find(view, v -> type.isInstance(v) && text.contentEquals(((TextView) v).getText())));
    }

    /** The first view under view (itself included) that is wanted. */
    public static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Confirms the slide-to-confirm dialog just shown by sliding its slider to the end. */
    public static void slide() {
        View slider = ShadowDialog.getLatestDialog().findViewById(R.id.slide_unlock_view);
        slider.layout(0, 0, 400, 40);
        touch(slider, MotionEvent.ACTION_DOWN, 1, 1);
        touch(slider, MotionEvent.ACTION_MOVE, 10000, 1);
        touch(slider, MotionEvent.ACTION_UP, 10000, 1);
    }

    /** Shows the controls, unlocks, takes off (slide to confirm) and waits until the drone is up. */
    public static void airborne(Activity screen, Drone drone) throws InterruptedException {
        screen.findViewById(R.id.show_control_btn).performClick();
        // SHIJI's limits, sent at start, pause its control frames until their last try ends
        await(() -> SettingPopupWindow.sendSetThread == null);
        takeOff(screen, drone);
    }

    /** Unlocks, takes off (slide to confirm) and waits until the drone is up. */
    public static void takeOff(Activity screen, Drone drone) throws InterruptedException {
        screen.findViewById(R.id.unlock_btn).performClick();
        await(() -> drone.armed);
        screen.findViewById(R.id.to_fly_btn).performClick();
        slide();
        if (!await(() -> drone.height >= 1.5 && !drone.takingOff)) {
            throw new AssertionError("the drone did not take off");
        }
    }

    /**
     * The phone reports its fix; the follow button is shown, tapped and confirmed (tapped again a
     * second later if the fix had not reached the screen yet, as a user would). True once the
     * drone follows and has come to the phone (at most 40 s).
     */
    public static boolean followToPhone(Activity screen, Drone drone) throws InterruptedException {
        screen.findViewById(R.id.show_follow_btn).performClick();
        for (int tries = 0; tries < 3; tries++) {
            Phone.fix(screen.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(R.id.gps_follow_btn).performClick();
            if (ShadowDialog.getLatestDialog() != before) {
                slide();
                return await(() -> drone.mode == Drone.Mode.FOLLOW) && await(() -> drone.distanceToPhone() < 2, 40000);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return false;
    }

    /** Holds the right stick forward until the drone has flown north, then lets it go. */
    public static boolean flyNorth(Activity screen, Drone drone) throws InterruptedException {
        double lat = drone.latitude;
        RockerView right = screen.findViewById(R.id.right_rv);
        right.layout(0, 0, 200, 200);
        touch(right, MotionEvent.ACTION_DOWN, 100, 0);
        boolean moved = await(() -> drone.latitude > lat + 0.00001);
        touch(right, MotionEvent.ACTION_UP, 100, 0);
        return moved;
    }

    /**
     * Holds a stick at (x, y) of its 200 x 200 square until the quantity has moved the given way
     * (1 up, -1 down), then lets it go. True if it moved.
     */
    public static boolean moves(Activity screen, int stickId, float x, float y, DoubleSupplier quantity, int way) throws InterruptedException {
        double before = quantity.getAsDouble();
        RockerView stick = screen.findViewById(stickId);
        stick.layout(0, 0, 200, 200);
        touch(stick, MotionEvent.ACTION_DOWN, x, y);
        boolean moved = await(() -> (quantity.getAsDouble() - before) * way > 0);
        touch(stick, MotionEvent.ACTION_UP, x, y);
        return moved;
    }

    /**
     * Draws a tracking box around the picture's bar while it is on the left half (tracking
     * already confirmed); gives the tracking overlay.
     */
    public static FollowView boxAroundBar(Activity screen, Drone drone) throws InterruptedException {
        FollowView follow = find(screen.getWindow().getDecorView(), FollowView.class);
        float sx = follow.getWidth() / (float) Drone.WIDTH;
        float sy = follow.getHeight() / (float) Drone.HEIGHT;
        if (!await(() -> drone.barX() > 8 && drone.barX() < 60)) {
            throw new AssertionError("no bar on the left half");
        }
        int bar = drone.barX();
        touch(follow, MotionEvent.ACTION_DOWN, (bar - 8) * sx, 40 * sy);
        touch(follow, MotionEvent.ACTION_MOVE, (bar + 40) * sx, 200 * sy);
        touch(follow, MotionEvent.ACTION_UP, (bar + 40) * sx, 200 * sy);
        return follow;
    }

    /**
     * Tracking on (confirmed), a box drawn around the picture's bar, tracking off again; true if
     * the drone turned meanwhile.
     */
    public static boolean turnsToTrackedBar(Activity screen, Drone drone) throws InterruptedException {
        screen.findViewById(R.id.track_btn).performClick();
        slide();
        int yaw = drone.yaw;
        boxAroundBar(screen, drone);
        boolean turned = await(() -> drone.yaw != yaw);
        screen.findViewById(R.id.track_btn).performClick();
        return turned;
    }

    /** Enters the radius into the surround dialog just shown and confirms it. */
    public static void radius(int metres) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(String.valueOf(metres));
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    /** Shows the map and taps two waypoints on it: 11 m north of the phone, then 11 m east of that. */
    public static void twoWaypoints(Activity screen) throws Exception {
        screen.findViewById(R.id.map_show_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomMapView map = screen.findViewById(R.id.map_layout);
        FakeMapEngine engine = ShadowMapView.engineOf((MapView) map.getChildAt(0));
        await(() -> !engine.circles.isEmpty());
        engine.click(new LatLng(Phone.LATITUDE + 0.0001, Phone.LONGITUDE));
        engine.click(new LatLng(Phone.LATITUDE + 0.0001, Phone.LONGITUDE + 0.0001));
    }
}
