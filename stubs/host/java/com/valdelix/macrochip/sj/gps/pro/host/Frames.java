// Part of the drone stand-in (Drone.java): the frames of the four flight-controller protocols as
// the app's parsers read them.
package com.valdelix.macrochip.sj.gps.pro.host;

import java.util.Arrays;

final class Frames {
    private Frames() {
    }

    private static byte xor(byte[] f, int from, int to) {
        byte x = 0;
        for (int i = from; i <= to; i++) {
            x ^= f[i];
        }
        return x;
    }

    /** SHIJI: 5A 56 len cmd payload xor(2..n-2), len = 1 + payload. */
    static byte[] shiji(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x5A;
        f[1] = 0x56;
        f[2] = (byte) (payload.length + 1);
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = xor(f, 2, f.length - 2);
        return f;
    }

    static byte[] shiji(int cmd, byte[] buffer, int length) {
        return shiji(cmd, Arrays.copyOf(buffer, length));
    }

    /** BiTe: 42 54 3E len cmd payload[len] xor(3..n-2). */
    static byte[] bite(int cmd, byte[] buffer, int length) {
        byte[] f = new byte[length + 6];
        f[0] = 0x42;
        f[1] = 0x54;
        f[2] = 0x3E;
        f[3] = (byte) length;
        f[4] = (byte) cmd;
        System.arraycopy(buffer, 0, f, 5, length);
        f[f.length - 1] = xor(f, 3, f.length - 2);
        return f;
    }

    /** HY: 'X' cmd len payload[len] xor(1..n-2). */
    static byte[] hy(int cmd, byte[] buffer, int length) {
        byte[] f = new byte[length + 4];
        f[0] = 'X';
        f[1] = (byte) cmd;
        f[2] = (byte) length;
        System.arraycopy(buffer, 0, f, 3, length);
        f[f.length - 1] = xor(f, 1, f.length - 2);
        return f;
    }

    /** VISON: FF FE len cmd payload xor(2..n-2), len = cmd + payload + xor. */
    static byte[] vison(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFE;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = xor(f, 2, f.length - 2);
        return f;
    }
}
