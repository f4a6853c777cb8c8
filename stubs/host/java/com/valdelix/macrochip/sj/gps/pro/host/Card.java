// Part of the drone stand-in (Drone.java): its SD card. A working copy of the sample media in
// stubs/host/card (picture/ and video/, each file with its .thm thumbnail), served over FTP on
// 127.0.0.1:8021 (user "ftp", no password) by Apache FtpServer, and listed for Hisi requests.
package com.valdelix.macrochip.sj.gps.pro.host;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Card implements AutoCloseable {
    public static final int FTP_PORT = 8021;
    public final File root;
    private final FtpServer ftp;

    /** With ftp false the card is reached over the cable alone. */
    public Card(boolean ftp) throws IOException {
        root = Files.createTempDirectory("drone-card").toFile();
        File samples = new File(System.getProperty("drone.card", "stubs/host/card"));
        for (String folder : new String[]{"picture", "video"}) {
            File target = new File(root, folder);
            target.mkdirs();
            File[] files = new File(samples, folder).listFiles();
            for (File f : files == null ? new File[0] : files) {
                Files.copy(f.toPath(), new File(target, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (!ftp) {
            this.ftp = null;
            return;
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(FTP_PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftp");
        user.setPassword("");
        user.setHomeDirectory(root.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            factory.getUserManager().save(user);
            this.ftp = factory.createServer();
            this.ftp.start();
        } catch (Exception e) {
            throw new IOException("FTP server", e);
        }
    }

    /** The media of a folder ("picture" or "video"), thumbnails left out, oldest first. */
    public List<File> media(String folder) {
        List<File> list = new ArrayList<>();
        File[] files = new File(root, folder).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!f.getName().endsWith(".thm")) {
                list.add(f);
            }
        }
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /** The thumbnail of a medium named by its file name (any folder, any extension). */
    public File thumbnail(String name) {
        String stem = name.substring(name.lastIndexOf('/') + 1);
        stem = stem.contains(".") ? stem.substring(0, stem.lastIndexOf('.')) : stem;
        for (String folder : Arrays.asList("picture", "video")) {
            File thm = new File(new File(root, folder), stem + ".thm");
            if (thm.exists()) {
                return thm;
            }
        }
        return null;
    }

    /** Formatting: every medium and thumbnail is gone. */
    public void format() {
        for (String folder : Arrays.asList("picture", "video")) {
            File[] files = new File(root, folder).listFiles();
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
        }
    }

    @Override
    public void close() {
        if (ftp != null) {
            ftp.stop();
        }
    }
}
