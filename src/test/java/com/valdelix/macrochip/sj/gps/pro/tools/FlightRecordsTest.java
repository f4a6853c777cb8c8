/*
 * Flies a simulated HY drone through the control screen from unlock to landing. It then checks
 * that FlightDao stores one flight, and that the records list shows it, deletes it from both the
 * list and the database, and returns to the HY screen. Take-off and landing each need the slide
 * confirmation that DeviceHost.slide performs after the button is clicked.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HyControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A flight from arming to landing is recorded; the list shows it, deletes it, and goes back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FlightRecordsTest {
    @Test
    public void flightIsRecordedListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.HY)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            HyControlActivity screen = DeviceHost.controlScreen(HyControlActivity.class).get();
            // The control panel is opened before its unlock button is used.
            screen.findViewById(R.id.show_control_btn).performClick();
            screen.findViewById(R.id.unlock_btn).performClick();
            assertTrue(DeviceHost.await(() -> drone.armed));
            screen.findViewById(R.id.to_fly_btn).performClick();
            DeviceHost.slide();
            // The stored record must also reach 1.5 m, so the take-off has to climb at least that
            // far.
            assertTrue(DeviceHost.await(() -> drone.height >= 1.5));
            screen.findViewById(R.id.to_land_btn).performClick();
            DeviceHost.slide();
            // Landing and disarming are given a 40000 limit instead of the default wait.
            assertTrue(DeviceHost.await(() -> !drone.armed, 40000));
            FlightDao flights = new FlightDao(app);
            // Exactly one record is expected, so a single take-off and landing make one entry.
            assertTrue(DeviceHost.await(() -> flights.getAll().size() == 1));
            assertTrue(flights.getAll().get(0).getAltitude() >= 1.5f);
            // the list of flights
            screen.findViewById(R.id.flight_record_btn).performClick();
            // The list's intent is taken from the control screen and used to build the records
            // activity directly.
            Intent list = shadowOf(screen).getNextStartedActivity();
            MainActivity records = Robolectric.buildActivity(MainActivity.class, list).setup().get();
            ListView rows = records.findViewById(R.id.content_lv);
            assertEquals(1, rows.getAdapter().getCount());
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            // The row click opens a dialog of actions, and its first item deletes, as both counts
            // then fall to 0.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            // The main looper is idled before the counts are read so that any queued update has
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, rows.getAdapter().getCount());
            assertEquals(0, flights.getAll().size());
            // back: the screen of the drone's protocol
            records.findViewById(R.id.back_tv).performClick();
            // The back target follows the connected drone's protocol, here HY.
            assertEquals(HyControlActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
