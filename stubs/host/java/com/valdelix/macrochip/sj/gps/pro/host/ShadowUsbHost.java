// Stand-in for the phone's USB host side (a Robolectric shadow over its UsbManager shadow): a
// permission request is granted and answered through its PendingIntent, and opening the accessory
// gives a descriptor that leads to the drone stand-in (UsbPeer).
package com.valdelix.macrochip.sj.gps.pro.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowUsbHost extends ShadowUsbManager {
    /** The drone's end of the cable; null while nothing is plugged in. */
    public static volatile UsbPeer peer;

    @Implementation
    protected void requestPermission(UsbAccessory accessory, PendingIntent pi) {
        grantPermission(accessory);
        Intent fill = new Intent()
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        try {
            pi.send(RuntimeEnvironment.getApplication(), 0, fill);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        if (peer == null) {
            return null;
        }
        try {
            return new PeerParcelFileDescriptor(peer.appSideFd(), peer.appSide);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Resetter
    public static void resetHost() {
        ShadowUsbManager.reset();
        peer = null;
    }
}
