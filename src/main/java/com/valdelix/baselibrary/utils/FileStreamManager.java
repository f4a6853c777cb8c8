package com.valdelix.baselibrary.utils;

/**
 * Raw dump of the received video stream, for debugging a device. Its callers hand it the packets,
 * but none of them opens a file to dump into, so writeFile writes nothing.
 */
public class FileStreamManager {
    private static final FileStreamManager INSTANCE = new FileStreamManager();

    public static FileStreamManager getInstance() {
        return INSTANCE;
    }

    public void writeFile(byte[] data) {
        // no caller opens a dump file
    }
}
