// Part of the USB stand-in (ShadowUsbHost): a descriptor on the app's end of the cable whose
// close really closes it, so that the drone sees the end of the link.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class PeerParcelFileDescriptor extends ParcelFileDescriptor {
    private final Closeable channel;

    public PeerParcelFileDescriptor(FileDescriptor fd, Closeable channel) {
        super(fd);
        this.channel = channel;
    }

    @Override
    public void close() throws IOException {
        channel.close();
        super.close();
    }
}
