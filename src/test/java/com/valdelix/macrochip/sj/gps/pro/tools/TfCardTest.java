/*
 * Checks the TF card line of ControlActivity against the SHIJI drone's card and the format flow.
 * The drone reports its card state when the message link opens: FF 53 54 00 01 03, then free and
 * total space in MB, each as three big-endian bytes. A tap on the label opens a confirmation;
 * confirming sends the format command. The Drone then reports format start, deletes every file in
 * picture/ and video/, sets free to total, reports done, and reports the card state again.
 */
package com.valdelix.macrochip.sj.gps.pro.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.DeviceHost;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.host.Drone;
import com.valdelix.macrochip.sj.gps.pro.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The drone's TF card: its space shows, and formatting after the confirmation empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TfCardTest {
    @Test
    public void cardSpaceShowsAndFormatEmptiesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        try (Drone drone = new Drone(Drone.Protocol.SHIJI)) {
            Phone.joinWifi(app);
            assertTrue(DeviceHost.await(() -> MyApplication.getInstance().hasDevice()));
            ControlActivity screen = DeviceHost.controlScreen(ControlActivity.class).get();
            TextView sd = screen.findViewById(R.id.tv_sd);
            // cardFree is 8 * 1024 = 8192 MB and cardTotal is 16384 MB, shown as 8.00G of 16.00G.
            assertTrue(DeviceHost.await(() -> sd.getText().toString().endsWith("8.00G/16.00G")));
            // The card starts as a copy of the sample media. An empty sample folder would fail
            // here, instead of letting the emptiness check below pass without a format.
            assertTrue(!drone.card.media("picture").isEmpty());
            sd.performClick();
            // the confirmation popup, laid over the screen
            ViewGroup content = screen.findViewById(android.R.id.content);
            // Runs the tasks the click posted, so the confirmation view is attached before it is
            // searched for.
            shadowOf(Looper.getMainLooper()).idle();
            // The confirmation is the last child added to the content frame; its button is found
            // by the localised confirm text.
            Button confirm = DeviceHost.find(content.getChildAt(content.getChildCount() - 1), Button.class, app.getString(R.string.confirm));
            confirm.performClick();
            // After the format, free equals total: 16384 of 16384 MB.
            assertTrue(DeviceHost.await(() -> sd.getText().toString().equals("16.00G/16.00G")));
            assertTrue(drone.card.media("picture").isEmpty());
        }
    }
}
