// Part of the drone stand-in (Drone.java): its USB accessory end. Messages both ways are
//   FF 56 53 idx(2) len(2) proto src xor(payload) 00 payload      (little-endian)
// 01 heartbeat; 05 and 06 carry the TCP and UDP commands and replies; 03/0A ask for video, sent
// back as 03 messages; 0B/0E ask for the card's photo/video names (answered 11/14, CRLF-separated);
// 0C/0F ask for a file (answered 12/15: FF FF length(4, big-endian), then the bytes, in parts);
// 0D stops a download; 10 deletes a file.
package com.valdelix.macrochip.sj.gps.pro.host;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

final class DroneUsb {
    private final Drone drone;
    private final UsbPeer peer;
    private int index;
    private volatile boolean video;
    private volatile boolean interrupted;
    final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    DroneUsb(Drone drone, UsbPeer peer) {
        this.drone = drone;
        this.peer = peer;
    }

    void run() {
        ByteBuffer in = ByteBuffer.allocate(1 << 16);
        try {
            while (peer.peerSide.read(in) >= 0) {
                in.flip();
                while (in.remaining() >= 11) {
                    in.mark();
                    byte[] head = new byte[11];
                    in.get(head);
                    if (head[0] != (byte) 0xFF || head[1] != 0x56 || head[2] != 0x53) {
                        in.reset();
                        in.get();
                        continue;
                    }
                    int len = (head[5] & 0xff) | (head[6] & 0xff) << 8;
                    if (in.remaining() < len) {
                        in.reset();
                        break;
                    }
                    byte[] payload = new byte[len];
                    in.get(payload);
                    onMessage(head[7] & 0xff, payload);
                }
                in.compact();
            }
        } catch (IOException e) {
            // unplugged
        }
        video = false;
        drone.detachUsb(this);
    }

    synchronized void send(int proto, byte[] payload) {
        byte x = 0;
        for (byte b : payload) {
            x ^= b;
        }
        ByteBuffer m = ByteBuffer.allocate(11 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        m.put((byte) 0xFF).put((byte) 0x56).put((byte) 0x53).putShort((short) ++index).putShort((short) payload.length)
                .put((byte) proto).put((byte) 0).put(x).put((byte) 0).put(payload);
        m.flip();
        try {
            while (m.hasRemaining()) {
                peer.peerSide.write(m);
            }
        } catch (IOException e) {
            // unplugged
        }
    }

    private void onMessage(int proto, byte[] payload) throws IOException {
        if (proto != 0x01 && proto != 0x03 && proto != 0x0A) {
            received.add(String.format("%02x:%s", proto, Drone.text(payload)));
        }
        switch (proto) {
            case 0x05:
                if (payload.length == 12 && payload[10] == 0x25 && payload[11] == 0x25) {
                    break; // heartbeat
                }
                for (byte[] frame : Drone.split(payload)) {
                    reply(0x05, drone.onCommand(frame));
                }
                break;
            case 0x06:
                reply(0x06, payload.length >= 3 && payload[0] == (byte) 0xFF && payload[1] == 0x35 && payload[2] == 0x19
                        ? drone.onHisiCommand(payload) : drone.onCommand(payload));
                break;
            case 0x03:
            case 0x0A:
                if (!video) {
                    video = true;
                    drone.start("drone-usb-video", () -> {
                        while (video) {
                            send(0x03, drone.videoFrame());
                            Drone.sleep(100);
                        }
                    });
                }
                break;
            case 0x0B:
                send(0x0B, names("picture", ".thm"));
                break;
            case 0x0E:
                send(0x0E, Drone.concat(names("video", ".thm"), "\r\n".getBytes(StandardCharsets.US_ASCII), names("video", ".MP4")));
                break;
            case 0x0C:
                sendFile(0x0C, new String(payload, StandardCharsets.US_ASCII));
                break;
            case 0x0F:
                sendFile(0x0F, new String(payload, StandardCharsets.US_ASCII));
                break;
            case 0x0D:
                interrupted = true;
                break;
            case 0x10:
                File thm = find(new String(payload, StandardCharsets.US_ASCII));
                if (thm != null) {
                    String stem = thm.getName().substring(0, thm.getName().lastIndexOf('.'));
                    for (File f : thm.getParentFile().listFiles((d, n) -> n.startsWith(stem + "."))) {
                        f.delete();
                    }
                }
                break;
        }
    }

    private void reply(int proto, byte[] reply) {
        if (reply != null) {
            send(proto, reply);
        }
    }

    /** "folder/name" of each file of the card's folder with that ending, CRLF-separated. */
    private byte[] names(String folder, String ending) {
        StringBuilder sb = new StringBuilder();
        File[] files = new File(drone.card.root, folder).listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().toLowerCase().endsWith(ending.toLowerCase())) {
                sb.append(sb.length() > 0 ? "\r\n" : "").append(folder).append('/').append(f.getName());
            }
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The card's file of a "folder/name" path, the name's case aside. */
    private File find(String path) {
        File[] files = new File(drone.card.root, path.substring(0, Math.max(0, path.indexOf('/')))).listFiles();
        String name = path.substring(path.indexOf('/') + 1);
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    private void sendFile(int proto, String path) throws IOException {
        File file = find(path);
        if (file == null) {
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        interrupted = false;
        send(proto, ByteBuffer.allocate(6).put((byte) 0xFF).put((byte) 0xFF).putInt(data.length).array());
        for (int i = 0; i < data.length && !interrupted; i += 4096) {
            send(proto, Arrays.copyOfRange(data, i, Math.min(data.length, i + 4096)));
            Drone.sleep(2);
        }
    }
}
