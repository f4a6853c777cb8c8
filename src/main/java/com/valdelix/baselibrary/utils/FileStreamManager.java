package com.valdelix.baselibrary.utils;

/**
 * Raw dump of the received video stream, for debugging a device. Dumping is off in this build,
 * so the packets are not written anywhere.
 */
public class FileStreamManager {
    private static final FileStreamManager INSTANCE = new FileStreamManager();

    public static FileStreamManager getInstance() {
        return INSTANCE;
    }

    public void writeFile(byte[] data) {
        // dumping is off
    }
}
