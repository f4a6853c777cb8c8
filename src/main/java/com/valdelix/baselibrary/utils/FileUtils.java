package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of the photos and videos saved in the app's folder, and their registration with the
 * phone's media store.
 */
public class FileUtils {

    private static String name(String dir, String prefix, String suffix) {
        File folder = new File(dir);
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        return new File(folder, prefix + time + suffix).getPath();
    }

    public static File createImageFile(String dir) {
        return new File(name(dir, "IMG_", ".jpg"));
    }

    public static String createVideoFile(String dir) {
        return name(dir, "VID_", ".mp4");
    }

    public static String createTimeLapseVideoFile(String dir) {
        return name(dir, "VID_LAPSE_", ".mp4");
    }

    public static String createSlowVideoFile(String dir) {
        return name(dir, "VID_SLOW_", ".mp4");
    }

    public static void writeExif(String path, String make, String model) {
        try {
            ExifInterface exif = new ExifInterface(path);
            if (make != null) {
                exif.setAttribute(ExifInterface.TAG_MAKE, make);
            }
            if (model != null) {
                exif.setAttribute(ExifInterface.TAG_MODEL, model);
            }
            exif.saveAttributes();
        } catch (IOException e) {
            LogUtils.e("writeExif", e);
        }
    }

    /** Lets the gallery see a new file. */
    public static void refreshDatabase(String path) {
        MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[]{path}, null, null);
    }

    /** Lets the gallery see that a file is new, changed or gone. */
    public static void refreshMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /**
     * Size of a file, or of a folder with all it holds, in the unit given: 1 bytes, 2 KB, 3 MB,
     * 4 GB.
     */
    public static double getFileOrFilesSize(String path, int unit) {
        double size = sizeOf(new File(path));
        for (int i = 1; i < unit; i++) {
            size /= 1024;
        }
        return size;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
