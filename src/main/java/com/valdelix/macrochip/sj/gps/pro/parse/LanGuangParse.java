package com.valdelix.macrochip.sj.gps.pro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import java.nio.charset.StandardCharsets;

/**
 * HY flight controller frames: 'X' cmd len payload[len] xor, the xor over bytes 1 to n-2. The
 * frame goes on whole to the screen, which decodes it through LGDataUtils: cmd 00 plane state
 * (3000), 02 GPS (3002), 03 waypoint ack (3003), 04 settings ack (3004). cmd 7E answers the
 * version query with ASCII "HF-type-..." and sets the drone type and version.
 */
public class LanGuangParse {

    public static void parse(AnalysisListener listener, byte[] frame) {
        if (frame.length < 4 || frame[0] != 'X') {
            return;
        }
        byte xor = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            xor ^= frame[i];
        }
        if (xor != frame[frame.length - 1]) {
            LogUtils.e("LanGuangParse: bad checksum");
            return;
        }
        int cmd = frame[1] & 0xff;
        if (cmd == 0x7E) {
            String version = new String(frame, 3, frame[2] & 0xff, StandardCharsets.US_ASCII).trim();
            String[] parts = version.split("-");
            MyApplication.HY_CONTROL_VERSION = version;
            MyApplication.lgDroneType = parts.length > 1 ? parts[1] : version;
            return;
        }
        if (listener == null) {
            return;
        }
        switch (cmd) {
            case 0x00:
                listener.data(3000, frame);
                break;
            case 0x02:
                listener.data(3002, frame);
                break;
            case 0x03:
                listener.data(3003, frame);
                break;
            case 0x04:
                listener.data(3004, frame);
                break;
        }
    }
}
