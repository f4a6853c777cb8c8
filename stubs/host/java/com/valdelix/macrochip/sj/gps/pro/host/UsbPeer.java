// Part of the USB stand-in (ShadowUsbHost): the cable, a connected pair of UNIX stream sockets;
// the app's end becomes the accessory's descriptor, the drone reads and writes the other.
package com.valdelix.macrochip.sj.gps.pro.host;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

public class UsbPeer implements AutoCloseable {
    public final SocketChannel appSide;
    public final SocketChannel peerSide;
    private final Path dir;

    public UsbPeer() throws IOException {
        dir = Files.createTempDirectory("usbpeer");
        UnixDomainSocketAddress address = UnixDomainSocketAddress.of(dir.resolve("s"));
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(address);
            appSide = SocketChannel.open(address);
            peerSide = server.accept();
        }
    }

    FileDescriptor appSideFd() throws ReflectiveOperationException {
        Field f = appSide.getClass().getDeclaredField("fd");
        f.setAccessible(true);
        return (FileDescriptor) f.get(appSide);
    }

    @Override
    public void close() throws IOException {
        appSide.close();
        peerSide.close();
        Files.deleteIfExists(dir.resolve("s"));
        Files.deleteIfExists(dir);
    }
}
