// Stand-in for the drone, a device these machines lack: a plain loopback device on 127.0.0.1.
// It answers the app's requests on UDP 8080 and 8088 (to the sender), sends notices to the app's
// UDP 8081, and serves TCP 8888: the message link (telemetry of the chosen flight protocol), the
// video stream (frames as ShadowVNDK re-frames them) and photo requests. Every reply is computed
// from the request and the drone's state below.
package com.valdelix.macrochip.sj.gps.pro.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Drone implements AutoCloseable {
    public enum Protocol {SHIJI, BITE, HY, VISON}

    public static final int APP_PORT = 8081;
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;

    // state
    public final Protocol protocol;
    public volatile String firmware = "V2.1.9";
    public volatile String countryCode = "us";
    public volatile String wifiName = "DRONE-STAND-IN";
    public volatile boolean mirror;
    public volatile int cameraIndex;
    /** A second camera, switched by the app (device id 55: sub-camera type 1, UDP, one view at a time). */
    public volatile boolean dualCamera;
    /** Wi-Fi on 5.8 GHz (band 202), which has a country code. */
    public volatile boolean wifi5G;
    /** An older board's name, told as its type, e.g. "Mr100_8801_1920_1280"; null: the AA FF packet. */
    public volatile String board;
    public volatile boolean recording;
    /** The drone's model, told in SHIJI telemetry; "LH189Pro" has a PTZ. */
    public volatile String model = "LH189";
    /** The PTZ: its roll and pitch trims (0..255), and whether it was calibrated. */
    public volatile int ptzRollTrim = -1, ptzPitchTrim = -1;
    public volatile boolean ptzCalibrated;
    /** The gimbal's angle, 0 (level) to 90 (down). */
    public volatile int cameraAngle;
    /** The hand the camera sees: -1 none, 0 a fist (video), 1 an open palm (photo). */
    public volatile int handGesture = -1;
    /** The shutter button on the drone's remote, held down. */
    public volatile boolean shutter;
    public volatile int battery = 90;
    public volatile int satellites = 12;
    public volatile double latitude = Phone.LATITUDE + 0.0002;
    public volatile double longitude = Phone.LONGITUDE + 0.0002;
    public volatile double height;
    public volatile double speed;
    public volatile double verticalSpeed;
    public volatile int yaw;
    public volatile String hyType = "H818";
    // flight: the command pulses come as rising flags of the control frames (BiTe: as commands)
    public volatile boolean armed;
    public volatile boolean flying;
    public volatile boolean takingOff;
    public volatile boolean landing;
    public volatile boolean returning;
    private int hyFlags;
    private int hyFlags2;
    private int shijiFlags;
    /** One-off frames still to tell at the next telemetry tick (SHIJI status, alerts, modes). */
    private final List<byte[]> pending = new CopyOnWriteArrayList<>();
    /** The prompt the drone shows on the phone (SHIJI 0x0C: 0..6, -1 none). */
    public volatile int prompt = -1;
    private int toldPrompt = -1;
    private boolean toldShutter, toldRecording;
    /** HY's Camera flag: the level its remote's record button last set. */
    private boolean hyCamera;
    private boolean shijiFollow;
    private int visonFlags;
    private boolean visonFollow, visonCircleStart, visonRouteStart;
    /** VISON's calibration steps the drone is in (status byte 1): 1 level, 2 and 4 the compass turned flat, then upright. */
    public volatile int calibration;
    /** The gimbal's motion asked by VISON's peripherals command: 1 up, 0 down, 3 stop. */
    private volatile int gimbalMotion = 3;
    private long biteFollowSeen;

    /** What the drone does in the air besides the sticks (HY tells them as its modes 0 and 2 to 4). */
    public enum Mode {HOVER, FOLLOW, CIRCLE, WAYPOINTS}

    public volatile Mode mode = Mode.HOVER;
    /** lon, lat: the position to follow, the centre of the circle */
    public volatile double[] target, circleCentre;
    public volatile int circleRadius;
    /** lon, lat of each waypoint received, by number */
    public final List<double[]> waypoints = new CopyOnWriteArrayList<>();
    private int nextWaypoint;
    private volatile int stickRoll, stickPitch, stickThrottle, stickYaw;
    public volatile short maxDistance = 500;
    public volatile short maxHeight = 120;
    public volatile short returnHeight = 30;
    public volatile long cardFree = 8 * 1024;
    public volatile long cardTotal = 16 * 1024;
    public volatile String sensor = "IMX-stand-in";
    public volatile int recordResolution = 3;
    /** Every command that came to UDP 8088, as hex. */
    public final List<String> hisiReceived = new CopyOnWriteArrayList<>();
    /** Every command the drone received, as text for ASCII ones, else as hex. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final DatagramSocket udp8080;
    private final DatagramSocket udp8088;
    private final ServerSocket tcp;
    private final List<Socket> messageLinks = new CopyOnWriteArrayList<>();
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean running = true;
    private volatile boolean iFrameRequested = true;
    private int frameSeq;

    /** A Hisi board (device id 71): its album is asked for over UDP 8088. */
    public volatile boolean hisi;
    public final Card card;

    public Drone(Protocol protocol) throws IOException {
        this(protocol, true);
    }

    /** With wifi false the drone has its cable alone: nothing of it listens on the network. */
    public Drone(Protocol protocol, boolean wifi) throws IOException {
        this.protocol = protocol;
        card = new Card(wifi);
        udp8080 = wifi ? udp(8080) : null;
        udp8088 = wifi ? udp(8088) : null;
        tcp = wifi ? new ServerSocket() : null;
        if (wifi) {
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(loopback, 8888));
            start("drone-udp-8080", () -> receiveUdp(udp8080));
            start("drone-udp-8088", () -> receiveUdp(udp8088));
            start("drone-tcp", this::acceptTcp);
        }
        start("drone-telemetry", this::telemetryLoop);
    }

    private DatagramSocket udp(int port) throws SocketException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(loopback, port));
        return s;
    }

    void start(String name, Runnable r) {
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    @Override
    public void close() throws IOException {
        running = false;
        card.close();
        if (tcp != null) {
            udp8080.close();
            udp8088.close();
            tcp.close();
        }
        for (Socket s : links) {
            s.close();
        }
    }

    private volatile DroneUsb usb;

    /** The drone's cable is plugged into the phone: it speaks over the accessory link too. */
    public void attachUsb(UsbPeer peer) {
        usb = new DroneUsb(this, peer);
        start("drone-usb", usb::run);
    }

    void detachUsb(DroneUsb link) {
        if (usb == link) {
            usb = null;
        }
    }

    /** Every USB message the drone received (not heartbeats or video requests): "proto:content". */
    public List<String> usbReceived() {
        DroneUsb link = usb;
        return link == null ? Collections.emptyList() : link.received;
    }

    // ---------------------------------------------------------------- UDP

    private void receiveUdp(DatagramSocket socket) {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                // a command is told by its bytes, whatever port it came to
                byte[] reply;
                if (socket == udp8088) {
                    hisiReceived.add(hex(data));
                }
                if (data.length >= 3 && data[0] == (byte) 0xFF && data[1] == 0x35 && data[2] == 0x19) {
                    if (socket != udp8088) {
                        received.add(hex(data));
                    }
                    reply = onHisiCommand(data);
                } else {
                    reply = onCommand(data);
                }
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A notice sent to the app's receive port. */
    public void notifyApp(byte[] data) throws IOException {
        udp8080.send(new DatagramPacket(data, data.length, loopback, APP_PORT));
    }

    private void tell(byte[] data) {
        try {
            notifyApp(data);
        } catch (IOException e) {
            // the app is gone
        }
    }

    static String text(byte[] data) {
        for (byte b : data) {
            if (b < 0x20 || b > 0x7e) {
                return hex(data);
            }
        }
        return new String(data, StandardCharsets.US_ASCII);
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A TCP read may hold several flight-controller frames back to back: one array each. */
    static List<byte[]> split(byte[] chunk) {
        List<byte[]> frames = new ArrayList<>();
        int i = 0;
        while (i < chunk.length) {
            int total = frameLength(chunk, i);
            if (total <= 0 || i + total > chunk.length) {
                frames.add(Arrays.copyOfRange(chunk, i, chunk.length));
                break;
            }
            frames.add(Arrays.copyOfRange(chunk, i, i + total));
            i += total;
        }
        return frames;
    }

    /** Length of the app's frame at offset i by its header, or 0 when it is no framed command. */
    static int frameLength(byte[] c, int i) {
        int left = c.length - i;
        if (left >= 3 && c[i] == 0x68) {
            return (c[i + 2] & 0xff) + 4;
        } else if (left >= 3 && c[i] == 0x5A && c[i + 1] == 0x56) {
            return (c[i + 2] & 0xff) + 4;
        } else if (left >= 4 && c[i] == 0x42 && c[i + 1] == 0x54 && c[i + 2] == 0x3C) {
            return (c[i + 3] & 0xff) + 6;
        } else if (left >= 3 && c[i] == (byte) 0xFF && c[i + 1] == (byte) 0xFD) {
            return (c[i + 2] & 0xff) + 3;
        }
        return 0;
    }

    /** Handles one command of the camera board; the reply, or null. */
    byte[] onCommand(byte[] data) {
        String command = text(data);
        if (data.length == 0) {
            return null;
        }
        received.add(command);
        if (command.equals("get_dev_type")) {
            return deviceType();
        } else if (command.equals("get_version")) {
            return firmware.getBytes(StandardCharsets.US_ASCII);
        } else if (command.equals("get_wifi_name")) {
            byte[] name = wifiName.getBytes(StandardCharsets.US_ASCII);
            ByteBuffer b = ByteBuffer.allocate(5 + name.length).put(new byte[]{(byte) 0xFF, 0x53, 0x54, 0x57, (byte) (name.length + 1)}).put(name);
            return b.array();
        } else if (command.equals("get_dist_code")) {
            return ("cur dist_code=" + countryCode + "\n").getBytes(StandardCharsets.US_ASCII);
        } else if (command.startsWith("set_dist_code=")) {
            countryCode = command.substring("set_dist_code=".length());
            return ("cur dist_code=" + countryCode + "\n").getBytes(StandardCharsets.US_ASCII);
        } else if (command.equals("get_mirror")) {
            return ("mirror=" + (mirror ? 1 : 0)).getBytes(StandardCharsets.US_ASCII);
        } else if (command.equals("get_camera")) {
            return new byte[]{0x0B, (byte) cameraIndex};
        } else if (command.startsWith("set_time=")) {
            return ("time " + command.substring("set_time=".length())).getBytes(StandardCharsets.US_ASCII);
        } else if (command.equals("get_iframe")) {
            iFrameRequested = true;
        } else if (command.startsWith("record_")) {
            // the app's own command: the camera records, and the remote's button was not pressed
            synchronized (this) {
                recording = command.equals("record_start");
                toldRecording = recording;
            }
        } else if (data.length == 1 && (data[0] == 0x01 || data[0] == 0x02)) {
            // mirror off / on
            mirror = data[0] == 0x02;
            return new byte[]{'o', 'k', data[0]};
        } else if (data.length == 5 && data[0] == (byte) 0xFF && data[1] == 0x53 && data[2] == 0x54 && data[3] == 0) {
            // the card: 01 its state, 02 format it (start, then done)
            if (data[4] == 0x02) {
                tell(new byte[]{(byte) 0xFF, 0x53, 0x54, 0x00, 0x02, 0x00});
                card.format();
                cardFree = cardTotal;
                tell(new byte[]{(byte) 0xFF, 0x53, 0x54, 0x00, 0x02, 0x02});
            }
            tell(cardState());
        } else if (data.length == 6 && data[0] == (byte) 0xFF && data[1] == 0x53 && data[2] == 0x54 && data[3] == 0x10) {
            // the PTZ's roll and pitch trims
            ptzRollTrim = data[4] & 0xff;
            ptzPitchTrim = data[5] & 0xff;
        } else if (Arrays.equals(data, new byte[]{(byte) 0xFF, 0x53, 0x54, 0x02, 0x03})) {
            ptzCalibrated = true;
        } else if (protocol == Protocol.SHIJI && data.length == 14 && data[0] == 0x5A && data[1] == 0x56 && data[3] == 0x02) {
            onShijiControl(data);
        } else if (data.length >= 7 && data[0] == 0x42 && data[1] == 0x54 && data[2] == 0x3C && (data[4] == 0x71 || data[4] == 0x70)) {
            // BiTe flight limits: 71 sets distance, height, return height (int16 each), answered
            // with 1; 70 asks for them
            if (data[4] == 0x71) {
                ByteBuffer limits = ByteBuffer.wrap(data, 5, 6).order(ByteOrder.LITTLE_ENDIAN);
                maxDistance = limits.getShort();
                maxHeight = limits.getShort();
                returnHeight = limits.getShort();
                return Frames.bite(0x71, new byte[]{1}, 1);
            }
            return Frames.bite(0x70, le().putShort(maxDistance).putShort(maxHeight).putShort(returnHeight).array(), 6);
        } else if (data.length == 12 && data[0] == 0x5A && data[1] == 0x56 && data[3] == 0x06) {
            // SHIJI flight limits: height, then the fence in bytes 9-10; acknowledged with status 0
            maxHeight = (short) (data[4] & 0xff);
            maxDistance = ByteBuffer.wrap(data, 9, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
            return Frames.shiji(0x0B, new byte[]{0});
        } else if (protocol == Protocol.SHIJI && data.length == 19 && data[0] == 0x5A && data[1] == 0x56 && data[3] == 0x01) {
            onShijiFollow(data);
        } else if (protocol == Protocol.SHIJI && data.length == 133 && data[0] == 0x5A && data[1] == 0x56 && data[3] == 0x07) {
            onShijiWaypoints(data);
        } else if (protocol == Protocol.BITE && frameLength(data, 0) == data.length && data[0] == 0x42) {
            onBiteFrame(data);
        } else if (protocol == Protocol.VISON && frameLength(data, 0) == data.length && data[0] == (byte) 0xFF && data[3] != 0x03) {
            onVisonFrame(data);
        } else if (data.length == 9 && data[0] == (byte) 0xFF && data[1] == (byte) 0xFD && data[3] == 0x03) {
            // VISON flight limits: height in metres, distance in 20 m, return height; status 1: taken
            maxHeight = (short) (data[4] & 0xff);
            maxDistance = (short) ((data[5] & 0xff) * 20);
            returnHeight = (short) (data[6] & 0xff);
            return Frames.vison(0x05, new byte[]{1});
        } else if (data.length == 10 && data[0] == 0x5A && data[1] == 0x56 && data[3] == 0x0E) {
            // the gimbal's angle (0..90), in a SHIJI frame whatever the flight protocol
            cameraAngle = data[4] & 0xff;
        } else if (protocol == Protocol.HY && frameLength(data, 0) == data.length && data[0] == 0x68) {
            return onHyFrame(data);
        } else if (data.length == 2 && data[0] == 0x0B) {
            // lens switch
            cameraIndex = data[1];
            iFrameRequested = true;
            return new byte[]{0x0B, data[1]};
        }
        return null;
    }

    /**
     * A Hisi board command FF 35 19 0A type [payload], answered by FF 35 19 0A type and the
     * result: the sensor's name (02), the record resolution (1F), the card's file count (26:
     * 00 count(4)) and names (27: 00 and the names, each "/app/sd/<file>"), else 00 for done.
     */
    byte[] onHisiCommand(byte[] data) {
        if (data.length < 5 || data[0] != (byte) 0xFF || data[1] != 0x35 || data[2] != 0x19) {
            return null;
        }
        byte type = data[4];
        byte[] result;
        if (type == 0x02) {
            result = sensor.getBytes(StandardCharsets.US_ASCII);
        } else if (type == 0x1F) {
            result = new byte[]{(byte) recordResolution};
        } else if (type == 0x26 && data.length >= 6) {
            result = ByteBuffer.allocate(5).put((byte) 0).putInt(card.media(data[5] == 1 ? "picture" : "video").size()).array();
        } else if (type == 0x27 && data.length >= 14) {
            // the names of count files from first, newest first
            ByteBuffer p = ByteBuffer.wrap(data, 6, 8);
            int first = p.getInt();
            int count = p.getInt();
            List<File> media = card.media(data[5] == 1 ? "picture" : "video");
            Collections.reverse(media);
            StringBuilder names = new StringBuilder();
            for (int i = first; i < Math.min(media.size(), first + count); i++) {
                names.append("/app/sd/").append(media.get(i).getName());
            }
            result = concat(new byte[]{0}, names.toString().getBytes(StandardCharsets.US_ASCII));
        } else {
            result = new byte[]{0};
        }
        return concat(new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, type}, result);
    }

    /**
     * AA FF chipMaker chipType band resolution 00 transport fps id(2): chip 1/0, 2.4 GHz, 320x240
     * (resolution id 1), TCP, 10 fps, device id 0x0101.
     */
    byte[] deviceType() {
        if (board != null) {
            return board.getBytes(StandardCharsets.US_ASCII);
        }
        byte band = wifi5G ? (byte) 202 : 1;
        if (dualCamera) {
            return new byte[]{(byte) 0xAA, (byte) 0xFF, 1, 0, band, 1, 0, 2, 10, 1, 0, 0, 55};
        }
        return new byte[]{(byte) 0xAA, (byte) 0xFF, 1, 0, band, 1, 0, 2, 10, hisi ? 0 : (byte) 1, hisi ? 71 : (byte) 1};
    }

    /**
     * SHIJI's control frame (every 50 ms): byte 4 take-off 0x01, land 0x02, go home 0x04 (held),
     * stop 0x80; sticks throttle, pitch, roll and yaw; byte 12
     * unlock 0x80. Take-off, landing and a stop are told back as status 3, 2 and 8.
     */
    private void onShijiControl(byte[] f) {
        stickThrottle = shijiStick(f[5]);
        stickPitch = shijiStick(f[6]);
        stickRoll = shijiStick(f[7]);
        // yaw rests at 0x80, twice the turn 0x40 that the app puts in its place
        stickYaw = (f[8] & 0xff) - 128;
        int flags = (f[4] & 0xff) | (f[12] & 0x80) << 1 | (f[12] & 0x02) << 8;
        int rise = flags & ~shijiFlags;
        shijiFlags = flags;
        if (commands((rise & 0x100) != 0, (rise & 0x01) != 0, (rise & 0x02) != 0, false)) {
            pending.add(Frames.shiji(0x0B, new byte[]{3}));
        }
        boolean home = flying && !landing && (flags & 0x04) != 0;
        if (home != returning) {
            // told as alerts (GBK text): "Return home", and "Stop return home" when cancelled
            pending.add(Frames.shiji(0x05, (home ? "Return home" : "Stop return home").getBytes(StandardCharsets.US_ASCII)));
            leaveMode();
        }
        returning = home;
        // surround (byte 12 bit 1) with the radius of byte 11, round where the drone is
        if ((rise & 0x200) != 0 && flying && !takingOff && !landing && !returning) {
            circleCentre = new double[]{longitude, latitude};
            circleRadius = f[11] & 0xff;
            mode = Mode.CIRCLE;
        } else if ((flags & 0x200) == 0 && mode == Mode.CIRCLE) {
            mode = Mode.HOVER;
        }
        if ((rise & 0x80) != 0 && flying) {
            flying = takingOff = landing = returning = armed = false;
            height = 0;
            pending.add(Frames.shiji(0x0B, new byte[]{8}));
        }
    }

    /**
     * The command pulses of a control frame, each on its rising edge: unlock (on the ground it
     * toggles the motors), take off when unlocked, land, go home. True when the drone took off.
     */
    private boolean commands(boolean unlock, boolean takeOff, boolean land, boolean home) {
        if (unlock && !flying) {
            armed = !armed;
        }
        boolean up = takeOff && armed && !flying;
        if (up) {
            flying = true;
            takingOff = true;
        }
        if (land && flying) {
            landing = true;
            returning = false;
            leaveMode();
        }
        if (home && flying && !landing) {
            returning = true;
            leaveMode();
        }
        return up;
    }

    /** Back to the sticks: a follow that ends is told (SHIJI 0x07: 0). */
    private void leaveMode() {
        if (mode == Mode.FOLLOW && protocol == Protocol.SHIJI) {
            pending.add(Frames.shiji(0x07, new byte[]{0}));
        }
        shijiFollow = false;
        mode = Mode.HOVER;
    }

    /**
     * SHIJI's follow frame (every 200 ms): the phone's lat, lon (x1e7, big-endian), accuracy,
     * bearing, and FF FF to follow. The drone follows while flying and tells it (0x07: 1, or 0).
     */
    private void onShijiFollow(byte[] f) {
        ByteBuffer p = ByteBuffer.wrap(f, 4, 8);
        double lat = p.getInt() / 1e7;
        target = new double[]{p.getInt() / 1e7, lat};
        boolean follow = f[16] == (byte) 0xFF && f[17] == (byte) 0xFF;
        if (follow && !shijiFollow) {
            boolean can = flying && !takingOff && !landing && !returning;
            pending.add(Frames.shiji(0x07, new byte[]{(byte) (can ? 1 : 0)}));
            if (can) {
                mode = Mode.FOLLOW;
            }
        } else if (!follow && mode == Mode.FOLLOW) {
            leaveMode();
        }
        shijiFollow = follow;
    }

    /**
     * SHIJI's waypoints: 16 x (lon, lat), x1e7 big-endian, unused ones zero. Told as 0x08: 1
     * received, then 2 flying them (4 when done) or 5 when the drone is not in the air.
     */
    private void onShijiWaypoints(byte[] f) {
        ByteBuffer p = ByteBuffer.wrap(f, 4, 128);
        waypoints.clear();
        for (int i = 0; i < 16; i++) {
            int lon = p.getInt();
            int lat = p.getInt();
            if (lon != 0 || lat != 0) {
                waypoints.add(new double[]{lon / 1e7, lat / 1e7});
            }
        }
        pending.add(Frames.shiji(0x08, new byte[]{1}));
        flyWaypoints(Frames.shiji(0x08, new byte[]{2}), Frames.shiji(0x08, new byte[]{5}));
    }

    private void flyWaypoints(byte[] started, byte[] refused) {
        boolean can = flying && !takingOff && !landing && !waypoints.isEmpty();
        if (can) {
            leaveMode();
            nextWaypoint = 0;
            mode = Mode.WAYPOINTS;
        }
        if ((can ? started : refused) != null) {
            pending.add(can ? started : refused);
        }
    }

    /**
     * BiTe over UDP: sticks (6B: right X, right Y, left X, left Y, 1000..2000 little-endian) and
     * the phone to follow (68: 01 lat lon, x1e7 little-endian; zeros without a good fix); over TCP
     * the commands (64: 1 unlock, 2 lock, 3 take off, 4 land, 5 go home, 6 end the mode), the
     * circle (69: 01 height radius lat lon, round the phone) and the waypoints (6A: count, then
     * lat lon height each).
     */
    private void onBiteFrame(byte[] f) {
        ByteBuffer p = ByteBuffer.wrap(f, 5, f.length - 6).order(ByteOrder.LITTLE_ENDIAN);
        switch (f[4]) {
            case 0x6B:
                stickRoll = biteStick(p.getShort());
                stickPitch = biteStick(p.getShort());
                stickYaw = biteStick(p.getShort());
                stickThrottle = biteStick(p.getShort());
                break;
            case 0x68:
                p.get();
                double lat = p.getInt() / 1e7;
                double lon = p.getInt() / 1e7;
                if (lat != 0 || lon != 0) {
                    target = new double[]{lon, lat};
                    biteFollowSeen = System.currentTimeMillis();
                    if (flying && !takingOff && !landing && !returning && mode == Mode.HOVER) {
                        mode = Mode.FOLLOW;
                    }
                }
                break;
            case 0x64:
                // each command comes four times: each acts once
                int command = f[5];
                if (command == 1 || command == 2) {
                    armed = flying || command == 1;
                } else if (command == 3 && armed && !flying) {
                    flying = true;
                    takingOff = true;
                } else if (command == 4 && flying) {
                    landing = true;
                    returning = false;
                    leaveMode();
                } else if (command == 5 && flying && !landing) {
                    returning = true;
                    leaveMode();
                } else if (command == 6) {
                    returning = false;
                    leaveMode();
                }
                break;
            case 0x69:
                p.get();
                p.getShort();
                int radius = p.get() & 0xff;
                double centreLat = p.getInt() / 1e7;
                if (flying && !takingOff && !landing) {
                    leaveMode();
                    circleCentre = new double[]{p.getInt() / 1e7, centreLat};
                    circleRadius = radius;
                    mode = Mode.CIRCLE;
                }
                break;
            case 0x6A:
                int count = p.get() & 0xff;
                waypoints.clear();
                for (int i = 0; i < count; i++) {
                    double pointLat = p.getInt() / 1e7;
                    waypoints.add(new double[]{p.getInt() / 1e7, pointLat});
                    p.get();
                }
                flyWaypoints(null, null);
                break;
        }
    }

    /**
     * VISON: the control frame (01, every 80 ms: throttle 2..254, yaw, pitch, roll 1..127, at rest 126 and 63; byte 12
     * go home 0x08, stop 0x20, take off 0x40, land 0x80; byte 13 unlock 0x04), the phone to follow
     * (00: lat, lon big-endian x1e7, FF FF to toggle the follow), the circle (07: radius, FF to
     * toggle it round where the drone is), the waypoints (06: count, lat lon each, FF in byte 253
     * to fly them) and the gimbal (02: 01 direction, 1 up, 0 down, 3 stop).
     */
    private void onVisonFrame(byte[] f) {
        ByteBuffer p = ByteBuffer.wrap(f, 4, f.length - 5);
        switch (f[3]) {
            case 0x01:
                stickThrottle = (f[5] & 0xff) - 126;
                stickYaw = ((f[6] & 0xff) - 63) * 2;
                stickPitch = ((f[7] & 0xff) - 63) * 2;
                stickRoll = ((f[8] & 0xff) - 63) * 2;
                int flags = (f[12] & 0xff) | (f[13] & 0x04) << 8;
                int rise = flags & ~visonFlags;
                visonFlags = flags;
                commands((rise & 0x400) != 0, (rise & 0x40) != 0, (rise & 0x80) != 0, (rise & 0x08) != 0);
                if ((rise & 0x20) != 0 && flying) {
                    flying = takingOff = landing = returning = armed = false;
                    height = 0;
                }
                break;
            case 0x00:
                double lat = p.getInt() / 1e7;
                double lon = p.getInt() / 1e7;
                if (lat != 0 || lon != 0) {
                    target = new double[]{lon, lat};
                }
                boolean follow = f[16] == (byte) 0xFF && f[17] == (byte) 0xFF;
                if (follow && !visonFollow && target != null) {
                    if (mode == Mode.FOLLOW) {
                        leaveMode();
                    } else if (flying && !takingOff && !landing && !returning) {
                        mode = Mode.FOLLOW;
                    }
                }
                visonFollow = follow;
                break;
            case 0x07:
                int radius = p.getShort() & 0xffff;
                boolean start = f[6] == (byte) 0xFF;
                if (start && !visonCircleStart) {
                    if (mode == Mode.CIRCLE) {
                        leaveMode();
                    } else if (flying && !takingOff && !landing && !returning) {
                        circleCentre = new double[]{longitude, latitude};
                        circleRadius = radius;
                        mode = Mode.CIRCLE;
                    }
                }
                visonCircleStart = start;
                break;
            case 0x06:
                boolean fly = f[253] == (byte) 0xFF;
                if (fly && !visonRouteStart) {
                    int count = p.get() & 0xff;
                    waypoints.clear();
                    for (int i = 0; i < count; i++) {
                        double pointLat = p.getInt() / 1e7;
                        waypoints.add(new double[]{p.getInt() / 1e7, pointLat});
                    }
                    flyWaypoints(null, null);
                }
                visonRouteStart = fly;
                break;
            case 0x02:
                gimbalMotion = f[5];
                break;
        }
    }

    /** A BiTe stick, 1000..2000 with 1500 at rest, as -128..127. */
    private static int biteStick(short v) {
        return Math.max(-128, Math.min(127, (v - 1500) * 128 / 500));
    }

    /** A SHIJI stick, 1..255 with 127 at rest, as -126..128. */
    private static int shijiStick(byte b) {
        return (b & 0xff) - 127;
    }

    /** The HY flight controller: its version, and the acknowledgement of the settings. */
    byte[] onHyFrame(byte[] f) {
        ByteBuffer p = ByteBuffer.wrap(f, 3, f.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        switch (f[1]) {
            case 0x01:
                // sticks (0x80 at rest) and flags: lockUnlock 0x20, autoTakeoff 0x04, goHome 0x08,
                // autoLand 0x40, gpsMode (cancel) 0x02
                stickRoll = (f[3] & 0xff) - 0x80;
                stickPitch = (f[4] & 0xff) - 0x80;
                stickThrottle = (f[5] & 0xff) - 0x80;
                stickYaw = (f[6] & 0xff) - 0x80;
                int flags = f[10] & 0xff;
                int rise = flags & ~hyFlags;
                hyFlags = flags;
                commands((rise & 0x20) != 0, (rise & 0x04) != 0, (rise & 0x40) != 0, (rise & 0x08) != 0);
                if ((rise & 0x02) != 0) {
                    returning = false;
                    mode = Mode.HOVER;
                }
                // flags2: circleFly 0x01, followMe 0x02, popublicFly (the waypoints) 0x40
                int flags2 = f[11] & 0xff;
                int rise2 = flags2 & ~hyFlags2;
                hyFlags2 = flags2;
                if (flying && !takingOff && !landing) {
                    if ((rise2 & 0x02) != 0) {
                        mode = Mode.FOLLOW;
                    } else if ((rise2 & 0x01) != 0) {
                        mode = Mode.CIRCLE;
                    } else if ((rise2 & 0x40) != 0 && !waypoints.isEmpty()) {
                        mode = Mode.WAYPOINTS;
                    }
                }
                return null;
            case 0x02:
                // the phone's position to follow: lon, lat (x1e7)
                target = new double[]{p.getInt() / 1e7, p.getInt() / 1e7};
                return null;
            case 0x03:
                // the circle: centre lon, lat (x1e7), speed, altitude, radius, number
                double lon = p.getInt() / 1e7;
                circleCentre = new double[]{lon, p.getInt() / 1e7};
                p.get();
                p.get();
                circleRadius = p.get() & 0xff;
                return null;
            case 0x04:
                // a waypoint: lon, lat (x1e7), its number, altitude (tenths); acknowledged
                double pointLon = p.getInt() / 1e7;
                double pointLat = p.getInt() / 1e7;
                int number = p.get() & 0xff;
                while (waypoints.size() <= number) {
                    waypoints.add(null);
                }
                waypoints.set(number, new double[]{pointLon, pointLat});
                return Frames.hy(0x03, new byte[]{(byte) number}, 1);
            case 0x7E:
                byte[] version = ("HF-" + hyType + "-" + firmware).getBytes(StandardCharsets.US_ASCII);
                return Frames.hy(0x7E, version, version.length);
            case 0x0A:
                maxDistance = p.getShort();
                maxHeight = p.getShort();
                return Frames.hy(0x04, le().putShort(maxDistance).putShort(maxHeight).put((byte) 16).array(), 13);
        }
        return null;
    }

    // ---------------------------------------------------------------- TCP 8888

    private void acceptTcp() {
        while (running) {
            try {
                Socket s = tcp.accept();
                links.add(s);
                start("drone-tcp-link", () -> serveTcp(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTcp(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int n = in.read(buf);
            if (n <= 0) {
                return;
            }
            byte[] first = Arrays.copyOf(buf, n);
            if (n >= 11 && first[n - 1] == first[n - 2] && (first[n - 1] == 0x28 || first[n - 1] == 0x30)) {
                streamVideo(socket);
            } else if (n >= 12 && first[n - 1] == 0x25 && first[n - 2] == 0x25) {
                messageLink(socket, in, buf);
            } else {
                OutputStream out = socket.getOutputStream();
                out.write(onPhotoRequest(text(first)));
                out.flush();
            }
        } catch (IOException e) {
            // link closed
        }
    }

    private void messageLink(Socket socket, InputStream in, byte[] buf) throws IOException {
        messageLinks.add(socket);
        // the card's state, as the board reports it after the app connects
        notifyApp(cardState());
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] data = Arrays.copyOf(buf, n);
                if (n == 12 && data[10] == 0x25 && data[11] == 0x25) {
                    continue; // heartbeat
                }
                for (byte[] frame : split(data)) {
                    byte[] reply = onCommand(frame);
                    if (reply != null) {
                        sendMessage(reply);
                    }
                }
            }
        } finally {
            messageLinks.remove(socket);
        }
    }

    /** FF 53 54 00 01 03 free(3) total(3): free and total space in MB, big-endian. */
    byte[] cardState() {
        return new byte[]{(byte) 0xFF, 0x53, 0x54, 0x00, 0x01, 0x03,
                (byte) (cardFree >> 16), (byte) (cardFree >> 8), (byte) cardFree,
                (byte) (cardTotal >> 16), (byte) (cardTotal >> 8), (byte) cardTotal};
    }

    /** Sends on every open message link. */
    public void sendMessage(byte[] data) {
        DroneUsb link = usb;
        if (link != null) {
            link.send(0x05, data);
        }
        for (Socket s : messageLinks) {
            try {
                synchronized (s) {
                    s.getOutputStream().write(data);
                    s.getOutputStream().flush();
                }
            } catch (IOException e) {
                messageLinks.remove(s);
            }
        }
    }

    public boolean hasMessageLink() {
        return !messageLinks.isEmpty() || usb != null;
    }

    /**
     * FF FF length(4, big-endian) and a JPEG: the thumbnail asked for ("thumbnail:<name>"), else
     * a photo of the current picture.
     */
    byte[] onPhotoRequest(String request) throws IOException {
        received.add(request);
        byte[] jpeg;
        if (request.startsWith("thumbnail:")) {
            File thm = card.thumbnail(request.substring("thumbnail:".length()));
            jpeg = thm == null ? new byte[0] : java.nio.file.Files.readAllBytes(thm.toPath());
        } else {
            jpeg = Pictures.jpeg(picture(frameSeq), WIDTH, HEIGHT);
        }
        return ByteBuffer.allocate(6 + jpeg.length).put((byte) 0xFF).put((byte) 0xFF).putInt(jpeg.length).put(jpeg).array();
    }

    // ---------------------------------------------------------------- video

    private void streamVideo(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        socket.setSoTimeout(10);
        InputStream in = socket.getInputStream();
        byte[] sink = new byte[64];
        while (running) {
            out.write(videoFrame());
            out.flush();
            try {
                if (in.read(sink) < 0) {
                    return; // the app closed the stream
                }
            } catch (java.net.SocketTimeoutException e) {
                // no heartbeat this time
            }
            sleep(100);
        }
    }

    /** Where the bright bar of the picture now stands (its left edge, in frame pixels). */
    public int barX() {
        return (frameSeq * 8) % WIDTH;
    }

    /** The I420 picture of frame number seq: grey, with a bright bar that moves. */
    static byte[] picture(int seq) {
        byte[] i420 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(i420, 0, WIDTH * HEIGHT, (byte) 90);
        Arrays.fill(i420, WIDTH * HEIGHT, i420.length, (byte) 128);
        int bar = (seq * 8) % WIDTH;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = bar; x < Math.min(WIDTH, bar + 16); x++) {
                i420[y * WIDTH + x] = (byte) 220;
            }
        }
        return i420;
    }

    /** One frame of the stream as ShadowVNDK reads it: FA CE type seq len, then w h I420. */
    byte[] videoFrame() {
        int seq = frameSeq++;
        boolean iFrame = iFrameRequested || seq % 25 == 0;
        iFrameRequested = false;
        byte[] picture = picture(seq);
        if (handGesture >= 0) {
            // a hand in the top-left corner: dark for a fist (video), bright for a palm (photo)
            for (int y = 0; y < 32; y++) {
                Arrays.fill(picture, y * WIDTH, y * WIDTH + 32, (byte) (handGesture == 1 ? 250 : 10));
            }
        }
        ByteBuffer b = ByteBuffer.allocate(ShadowVNDK.HEADER + 4 + picture.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0xFA).put((byte) 0xCE).put((byte) (iFrame ? 0xA1 : 0xA0)).putShort((short) seq).putInt(4 + picture.length);
        b.putShort((short) WIDTH).putShort((short) HEIGHT).put(picture);
        return b.array();
    }

    // ---------------------------------------------------------------- telemetry

    /** dt seconds of flight: take-off to 1.5 m, landing, return to the phone, or the sticks. */
    void fly(double dt) {
        if (gimbalMotion == 0 || gimbalMotion == 1) {
            cameraAngle = Math.max(0, Math.min(90, cameraAngle + (gimbalMotion == 0 ? 5 : -5)));
        }
        if (mode == Mode.FOLLOW && protocol == Protocol.BITE && System.currentTimeMillis() - biteFollowSeen > 2000) {
            mode = Mode.HOVER; // the phone's position stopped coming
        }
        if (!flying) {
            speed = 0;
            verticalSpeed = 0;
            return;
        }
        double north = 0;
        double east = 0;
        if (takingOff) {
            verticalSpeed = 1;
            takingOff = height < 1.5;
        } else if (landing) {
            verticalSpeed = -1;
        } else if (mode != Mode.HOVER && !returning) {
            // towards the followed phone, the next waypoint, or along the circle, at 4 m/s
            // (where the phone or the circle is not known yet, the drone waits)
            double[] to = mode == Mode.FOLLOW ? target : mode == Mode.WAYPOINTS ? waypoints.get(nextWaypoint)
                    : circleCentre == null ? null : circlePoint();
            if (to == null) {
                to = new double[]{longitude, latitude};
            }
            double dNorth = (to[1] - latitude) * 111320;
            double dEast = (to[0] - longitude) * 111320 * Math.cos(Math.toRadians(latitude));
            double d = Math.hypot(dNorth, dEast);
            verticalSpeed = 0;
            if (d > 0.5) {
                north = dNorth / d * Math.min(4, d / dt);
                east = dEast / d * Math.min(4, d / dt);
            } else if (mode == Mode.WAYPOINTS && ++nextWaypoint >= waypoints.size()) {
                nextWaypoint = 0;
                mode = Mode.HOVER;
                if (protocol == Protocol.SHIJI) {
                    pending.add(Frames.shiji(0x08, new byte[]{4}));
                }
            }
        } else if (returning) {
            double d = distanceToPhone();
            verticalSpeed = 0;
            if (d < 1) {
                returning = false;
                landing = true;
            } else {
                north = (Phone.LATITUDE - latitude) / Math.hypot(Phone.LATITUDE - latitude, Phone.LONGITUDE - longitude) * Math.min(3, d);
                east = (Phone.LONGITUDE - longitude) / Math.hypot(Phone.LATITUDE - latitude, Phone.LONGITUDE - longitude) * Math.min(3, d);
            }
        } else {
            verticalSpeed = stickThrottle / 128.0 * 2;
            north = stickPitch / 128.0 * 5;
            east = stickRoll / 128.0 * 5;
            yaw = (int) ((yaw + stickYaw / 128.0 * 45 * dt + 360) % 360);
        }
        speed = Math.hypot(north, east);
        latitude += north * dt / 111320;
        longitude += east * dt / (111320 * Math.cos(Math.toRadians(latitude)));
        height = Math.max(0, height + verticalSpeed * dt);
        if (landing && height == 0) {
            flying = false;
            landing = false;
            armed = false;
            mode = Mode.HOVER;
            if (protocol == Protocol.SHIJI) {
                pending.add(Frames.shiji(0x0B, new byte[]{2}));
                pending.add(Frames.shiji(0x06, new byte[0]));
            }
        }
    }

    private void telemetryLoop() {
        while (running) {
            fly(0.2);
            if (hasMessageLink()) {
                for (byte[] frame : telemetry()) {
                    sendMessage(frame);
                }
            }
            sleep(200);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The frames of one telemetry tick in the drone's protocol. */
    List<byte[]> telemetry() {
        List<byte[]> frames = new ArrayList<>();
        int lat = (int) Math.round(latitude * 1e7);
        int lon = (int) Math.round(longitude * 1e7);
        short distance = (short) Math.round(distanceToPhone() * 10);
        boolean shut = shutter;
        boolean rec;
        boolean recPressed;
        synchronized (this) {
            rec = recording;
            recPressed = rec != toldRecording;
            toldRecording = rec;
        }
        switch (protocol) {
            case SHIJI:
                // status bits: unlocked 0x80, flying 0x40, follow or waypoints 0x04, surround 0x02, phone 0x01
                int bits = (armed ? 0x80 : 0) | (flying ? 0x40 : 0) | (mode == Mode.FOLLOW || mode == Mode.WAYPOINTS ? 0x04 : 0)
                        | (mode == Mode.CIRCLE ? 0x02 : 0) | 0x01;
                frames.add(Frames.shiji(0x00, new byte[]{(byte) (66 + battery * 18 / 100), 75, (byte) bits}));
                frames.add(Frames.shiji(0x0E, new byte[]{0, (byte) cameraAngle}));
                // the remote's photo button (03) and its record button (04: 10 start, 20 stop)
                if (shut && !toldShutter) {
                    frames.add(Frames.shiji(0x03, new byte[]{1}));
                }
                if (recPressed) {
                    frames.add(Frames.shiji(0x04, new byte[]{(byte) (rec ? 0x10 : 0x20)}));
                }
                if (prompt != toldPrompt) {
                    toldPrompt = prompt;
                    frames.add(Frames.shiji(0x0C, new byte[]{(byte) prompt}));
                }
                if (battery <= 35) {
                    frames.add(Frames.shiji(0x0B, new byte[]{15})); // low power
                }
                frames.add(Frames.shiji(0x09, Arrays.copyOf(model.getBytes(StandardCharsets.US_ASCII), 10)));
                frames.add(Frames.shiji(0x01, le().putInt(lon).putInt(lat).put((byte) Math.min(3, satellites / 4))
                        .put((byte) (yaw >> 8)).put((byte) yaw).put((byte) 0).put((byte) 0).array(), 13));
                frames.add(Frames.shiji(0x02, le().putShort(distance).putShort((short) (height * 10)).putShort((short) (speed * 10))
                        .putShort((short) (verticalSpeed * 10)).put((byte) 0).array(), 9));
                break;
            case BITE:
                frames.add(Frames.bite(0x67, le().putShort(distance).putShort((short) (verticalSpeed * 10)).putShort((short) (height * 10))
                        .putShort((short) (speed * 10)).putShort((short) satellites).putInt(lon).putInt(lat).put((byte) battery).array(), 19));
                // yaw and the flight mode (high nibble): 3 return, 4 fly, 5 land, 6 waypoints,
                // 7 follow, 8 circle; 0 on the ground
                int biteMode = !flying ? 0 : landing ? 5 : returning ? 3 : mode == Mode.WAYPOINTS ? 6
                        : mode == Mode.FOLLOW ? 7 : mode == Mode.CIRCLE ? 8 : 4;
                frames.add(Frames.bite(0x66, le().putShort((short) yaw).putInt(0).put((byte) (biteMode << 4)).array(), 7));
                // the power level (byte 3 of 0x28): 1 when low
                frames.add(Frames.bite(0x28, new byte[]{0, 0, 0, (byte) (battery <= 35 ? 1 : 0), 0, 0, 0, 0, 0, 0}, 10));
                // the remote's buttons (0x6C): 1 record, 2 stop, 3 photo
                if (shut && !toldShutter) {
                    frames.add(Frames.bite(0x6C, new byte[]{3}, 1));
                }
                if (recPressed) {
                    frames.add(Frames.bite(0x6C, new byte[]{(byte) (rec ? 1 : 2)}, 1));
                }
                break;
            case HY:
                // Photo: the drone's shutter button held; Camera: its remote's record button
                if (recPressed) {
                    hyCamera = rec;
                }
                int state = (satellites >= 8 ? 0x60 : 0) | (takingOff ? 0x08 : 0) | (landing ? 0x10 : 0) | (armed ? 0x80 : 0)
                        | (shutter ? 0x01 : 0) | (hyCamera ? 0x02 : 0);
                frames.add(Frames.hy(0x00, le().put((byte) battery).put((byte) satellites).put((byte) state)
                        .put((byte) (returning ? 1 : mode.ordinal() == 0 ? 0 : mode.ordinal() + 1)).putShort((short) yaw).array(), 6));
                frames.add(Frames.hy(0x02, le().putShort((short) (height * 10 + 1000)).putShort((short) (verticalSpeed * 10)).putShort((short) distanceToPhone())
                        .putShort((short) (speed * 10)).putInt(lon).putInt(lat).array(), 16));
                break;
            case VISON:
                ByteBuffer v = ByteBuffer.allocate(23);
                v.putShort((short) (660 + battery * 180 / 100)).putShort((short) 400).putInt(lon).putInt(lat).put((byte) satellites)
                        .putShort((short) yaw).putShort(distance).putShort((short) (height * 10)).putShort((short) (speed * 10))
                        .putShort((short) (verticalSpeed * 10));
                frames.add(Frames.vison(0x00, v.array()));
                // status: unlocked, flying, GPS located, follow, circle, waypoints, going home,
                // landing; the calibration steps and GPS mode; low battery
                int status = (armed ? 0x01 : 0) | (flying ? 0x02 : 0) | (satellites >= 6 ? 0x04 : 0) | (mode == Mode.FOLLOW ? 0x08 : 0)
                        | (mode == Mode.CIRCLE ? 0x10 : 0) | (mode == Mode.WAYPOINTS ? 0x20 : 0) | (returning ? 0x40 : 0) | (landing ? 0x80 : 0);
                frames.add(Frames.vison(0x02, new byte[]{(byte) status, (byte) (calibration | (satellites >= 6 ? 0x10 : 0)),
                        (byte) (battery <= 35 ? 0x02 : 0), 0}));
                // the remote's buttons (01): 2 record, 3 stop, else a photo
                if (shut && !toldShutter) {
                    frames.add(Frames.vison(0x01, new byte[]{1}));
                }
                if (recPressed) {
                    frames.add(Frames.vison(0x01, new byte[]{(byte) (rec ? 2 : 3)}));
                }
                // the drone's type (06): 0x38 the one with a PTZ, 0x40 the RX2GL
                if (model.contains("Pro") || model.contains("RX2GL")) {
                    frames.add(Frames.vison(0x06, new byte[]{(byte) (model.contains("Pro") ? 0x38 : 0x40)}));
                }
                break;
        }
        toldShutter = shut;
        for (byte[] f : pending) {
            frames.add(f);
            pending.remove(f);
        }
        return frames;
    }

    private static ByteBuffer le() {
        return ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Metres from the phone's fixed position. */
    /** The point of the circle 20 degrees on from where the drone is seen from its centre. */
    private double[] circlePoint() {
        double cos = Math.cos(Math.toRadians(circleCentre[1]));
        double angle = Math.atan2(latitude - circleCentre[1], (longitude - circleCentre[0]) * cos) + Math.toRadians(20);
        double r = circleRadius / 111320.0;
        return new double[]{circleCentre[0] + r * Math.cos(angle) / cos, circleCentre[1] + r * Math.sin(angle)};
    }

    public double distanceToPhone() {
        double dLat = Math.toRadians(latitude - Phone.LATITUDE);
        double dLon = Math.toRadians(longitude - Phone.LONGITUDE) * Math.cos(Math.toRadians(Phone.LATITUDE));
        return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    /** Waits until the drone received a command that starts with prefix. */
    public boolean awaitCommand(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (String c : received) {
                if (c.startsWith(prefix)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
