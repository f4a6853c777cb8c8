// Stand-in for the phone that Robolectric plays: Wi-Fi up with its gateway (the drone) at
// 127.0.0.1, every permission the app asks for granted, a fixed GPS fix, a compass, its storage
// and media store, its video encoder, and the drone's cable.
package com.valdelix.macrochip.sj.gps.pro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.media.MediaFormat;
import android.hardware.SensorManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.valdelix.baselibrary.model.ConfigureInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.StandardCopyOption;
import java.net.InetAddress;
import java.nio.file.Files;

public class Phone {
    /** 127.0.0.1 as Android's little-endian int. */
    static final int LOOPBACK = 0x0100007F;
    public static final double LATITUDE = 22.5431;
    public static final double LONGITUDE = 113.9500;

    /**
     * Grants what the app asks for, gives the GPS a fix and sets up the media store. Call before
     * the first screen starts.
     */
    public static void setUp(Application app) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // a compass
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // the drone's FTP server is on this machine
        ConfigureInfo.FTP_HOST = "127.0.0.1";
        // DCIM lies in the shared storage, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // a new process: FileProvider knows no storage root yet
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(app);
        // its H.264 encoder, up to 1080p (no 4K): this stand-in keeps the frames as they come
        int frame = 1920 * 1080 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        // its media framework knows the length of each track the app copies from its assets
        for (String name : app.getAssets().list("music")) {
            int ms;
            String path = new File(new File(app.getExternalCacheDir(), "music"), name).getPath();
            try (java.io.InputStream in = app.getAssets().open("music/" + name)) {
                ms = describe(path, Mp4.read(in.readAllBytes()));
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
    }

    /** The GPS reports the phone's position (as it does about once a second). */
    public static void fix(Application app) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /**
     * The window manager shows the activity's window: its views hear that it is visible (a clock
     * ticks only then). Robolectric leaves every window's visibility at GONE.
     */
    public static void show(android.app.Activity activity) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
    }

    /** What the phone's media framework reads from an MP4 file: its length, picture size and sound. */
    static void describe(String path) throws java.io.IOException {
        describe(path, Mp4.read(new File(path)));
    }

    /** Tells the media retriever the length (returned, in ms), picture size and sound of these tracks. */
    static int describe(String path, java.util.List<Mp4.Track> tracks) {
        long us = 0;
        for (Mp4.Track t : tracks) {
            us = Math.max(us, t.durationUs());
            if (t.isVideo()) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(t.format.getInteger(MediaFormat.KEY_WIDTH)));
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(t.format.getInteger(MediaFormat.KEY_HEIGHT)));
            } else {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(us / 1000));
        return (int) (us / 1000);
    }

    /**
     * Photos and videos the phone already holds in the app's folder (DCIM/<app name>): count
     * photos, one a day going back from today, and one video, whose length and size the phone's
     * media framework reads from it.
     */
    public static File placeMedia(Application app, int count) throws Exception {
        String appName = app.getString(app.getApplicationInfo().labelRes);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName);
        File[] old = dir.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        dir.mkdirs();
        long day = 24L * 3600 * 1000;
        for (int i = 0; i < count; i++) {
            File photo = new File(dir, "IMG_" + i + ".jpg");
            Files.write(photo.toPath(), Pictures.jpeg(Drone.picture(i * 7), Drone.WIDTH, Drone.HEIGHT));
            photo.setLastModified(System.currentTimeMillis() - i * day);
        }
        File video = new File(dir, "VID_0.mp4");
        try (InputStream clip = app.getResources().openRawResource(com.valdelix.macrochip.sj.gps.pro.R.raw.video)) {
            Files.copy(clip, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        describe(video.getPath());
        return dir;
    }

    /** The user turns the phone to a heading (degrees about the vertical axis). */
    public static void turn(Application app, double degrees) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        double half = Math.toRadians(degrees) / 2;
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)})
                .build());
    }

    /** The drone's cable is plugged in: an accessory made by "vison" whose link leads to the drone. */
    public static UsbPeer plugUsb(Application app, Drone drone) throws Exception {
        UsbPeer peer = new UsbPeer();
        ShadowUsbHost.peer = peer;
        drone.attachUsb(peer);
        UsbManager um = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(um).setAttachedUsbAccessory(new UsbAccessory("vison", "drone", "drone stand-in", "1.0", null, "SN1"));
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true).putExtra("accessory", true));
        shadowOf(Looper.getMainLooper()).idle();
        return peer;
    }

    /** The cable is pulled out. */
    public static void unplugUsb(Application app, UsbPeer peer) throws Exception {
        UsbManager um = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(um).setAttachedUsbAccessory(null);
        peer.close();
        ShadowUsbHost.peer = null;
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone joins the drone's Wi-Fi: DHCP gateway 127.0.0.1, and the network comes up. */
    public static void joinWifi(Application app) throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = LOOPBACK;
        dhcp.ipAddress = LOOPBACK;
        dhcp.netmask = 0x000000FF;
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setSSID("\"DRONE-STAND-IN\"");
        shadowOf(wm).setConnectionInfo(wifi);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network net = ShadowNetwork.newInstance(101);
        shadowOf(net).setSocketFactory(javax.net.SocketFactory.getDefault());
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        shadowOf(Looper.getMainLooper()).idle();
        wifiNetwork = net;
    }

    private static Network wifiNetwork;

    /** The phone loses the drone's Wi-Fi. */
    public static void leaveWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(wifiNetwork);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
