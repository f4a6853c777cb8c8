/*
 * Feeds hand-built byte frames straight to the three parsers and checks what each one reports
 * through an AnalysisListener. It also checks the battery level functions. The listener keeps the
 * last data per type in told, so a parser that rejects a frame leaves told empty.
 * MyApplication.drone is shared app state that the model and type frames set.
 */
package com.valdelix.macrochip.sj.gps.pro.fly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.parse.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.parse.BiteParse;
import com.valdelix.macrochip.sj.gps.pro.parse.VisonParse;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.VoltageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The rules the flight screens rest on: which frames the parsers take, and the battery levels. */
@RunWith(RobolectricTestRunner.class)
public class FlightDataRulesTest {
    /**
     * Keyed by type in arrival order; a repeated type overwrites the earlier entry, so size counts
     * distinct types.
     */
    private final Map<Integer, byte[]> told = new LinkedHashMap<>();
    private final AnalysisListener listener = (type, data) -> told.put(type, data);

    /**
     * Builds a frame of payload length plus five bytes: four leading bytes, the payload from index
     * 4, and a last byte left at 0. For example, frame(1, 2, 3, 4, 9) is {1, 2, 3, 4, 9, 0}.
     */
    private static byte[] frame(int a, int b, int c, int cmd, int... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) a;
        f[1] = (byte) b;
        f[2] = (byte) c;
        f[3] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
        }
        return f;
    }

    @Test
    public void shijiPositionNeedsItsWholePayloadAndTheModelSetsTheDrone() {
        // Eleven payload bytes with 13 as the third byte are rejected and nothing is reported.
        // Thirteen payload bytes with 14 are accepted, and the listener then gets GPS status 3 and
        // the two angle bytes.
        AnalysisUtils.sjrc(listener, frame(0x5A, 0x56, 13, 0x01, 1, 2, 3, 4, 5, 6, 7, 8, 3, 0x01, 0x68));
        assertTrue(told.isEmpty());
        AnalysisUtils.sjrc(listener, frame(0x5A, 0x56, 14, 0x01, 1, 2, 3, 4, 5, 6, 7, 8, 3, 0x01, 0x68, 0, 0));
        assertArrayEquals(new byte[]{3}, told.get(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS));
        assertArrayEquals(new byte[]{0x01, 0x68}, told.get(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE));
        // A model frame of eight letters and three zeros sets the shared drone value to 3.
        AnalysisUtils.sjrc(listener, frame(0x5A, 0x56, 11, 0x09, 'L', 'H', '1', '8', '9', 'P', 'r', 'o', 0, 0, 0));
        assertEquals(3, MyApplication.drone);
    }

    @Test
    public void biteFlightDataNeedsTheWholeFrame() {
        byte[] data = new byte[25];
        data[0] = 0x42;
        data[4] = 0x67;
        data[23] = 90;
        // Cut to 23 bytes, the frame lacks index 23 and is ignored. The full 25 bytes give four
        // types, with the value 90 from index 23 under type 8014.
        BiteParse.parse(listener, java.util.Arrays.copyOf(data, 23));
        assertTrue(told.isEmpty());
        BiteParse.parse(listener, data);
        assertArrayEquals(new byte[]{90}, told.get(8014));
        assertEquals(4, told.size());
    }

    @Test
    public void visonFramesAreCheckedAndTheTypeSetsTheDrone() {
        byte[] status = frame(0xFF, 0xFE, 3, 0x02, 0x03, 0);
        // The byte after the payload is the XOR of bytes 2 to 4: 3 ^ 0x02 ^ 0x03 = 0x02. Setting
        // byte 4 to 0x01 makes that XOR 0x00, so check then fails.
        status[5] = (byte) (3 ^ 0x02 ^ 0x03);
        assertTrue(VisonParse.check(status));
        status[4] = 0x01;
        assertFalse(VisonParse.check(status));
        // A type frame with 0x40 as its payload sets the shared drone value to 2.
        VisonParse.parse(listener, frame(0xFF, 0xFE, 3, 0x06, 0x40, 0));
        assertEquals(2, MyApplication.drone);
    }

    @Test
    public void batteryLevelsDropButNeverRise() {
        // a 2S battery: 7.5 V is level 4 at most; one shown at 3 stays at 3
        assertEquals(4, ElectricityUtils.newPlane(7.5f, 6));
        assertEquals(3, ElectricityUtils.newPlane(7.5f, 3));
        // 7.0 V drops to level 1 even from a shown level of 6.
        assertEquals(1, ElectricityUtils.newPlane(7.0f, 6));
        // control takes the same arguments: 3.45 V from a shown 6 gives 2.
        assertEquals(2, ElectricityUtils.control(3.45f, 6));
        // getPlaneLevel has no earlier level to cap it: 8.3 V gives 5 and 3.55 V gives 2.
        assertEquals(5, VoltageUtils.getPlaneLevel(8.3f));
        assertEquals(2, VoltageUtils.getPlaneLevel(3.55f));
    }
}
