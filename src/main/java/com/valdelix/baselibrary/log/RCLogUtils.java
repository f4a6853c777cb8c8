/*
 * Records raw byte records into a binary .logbin file in the external cache "rc_log" folder, using
 * static state, so only one file is open at a time. init builds a file name from the brand, the
 * app name and a timestamp to the second, closes any stream already open, and opens the file
 * fresh. addLog appends each record after a fixed header and a 4-byte seconds timestamp, flushing
 * every time. release closes the stream, and addLog writes nothing until init runs again. getFiles
 * lists the recorded files newest first.
 */
package com.valdelix.baselibrary.log;

import android.content.Context;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SystemUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RCLogUtils {

    private static File saveFile;
    private static final int SIZE = 1000;
    /**
     * Null whenever no file is open; addLog checks it before writing.
     */
    private static BufferedOutputStream outStream;

    private static String FOLDER_NAME = "rc_log";
    public static String SUFFIX = ".logbin";

    public static void init(Context vApp) {
        String logName;

        // Timestamps resolve to seconds, so each init normally starts a new file.
        String time = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
        logName = SystemUtil.getDeviceBrand() + "_" + BaseApplication.getInstance().getAppName() + "_" + time + "_RC" + SUFFIX;
        File folder = new File(BaseApplication.getInstance().getExternalCacheDir(), FOLDER_NAME);

        if (!folder.exists()) {
            folder.mkdir();
        }

        saveFile = new File(folder, logName);

        if (!saveFile.exists()) {

            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // An earlier stream is closed first, not left open. FileOutputStream without append
            // truncates, so two inits within the same second reuse one file and overwrite it.
            release();
            FileOutputStream outputStream = new FileOutputStream(saveFile);
            outStream = new BufferedOutputStream(outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void addLog(byte[] b) {
        // Seconds since the epoch; longToByte keeps only its low 4 bytes.
        long and = System.currentTimeMillis() / 1000;
        byte[] hexHead = ObjectUtils.hexStringToByte("12345678");
        byte[] timeArray = longToByte(and);

        // E.g. a 10-byte payload gives the header length plus 4 plus 10 bytes.
        byte[] mergedArray = new byte[hexHead.length + timeArray.length + b.length];

        System.arraycopy(hexHead, 0, mergedArray, 0, hexHead.length);
        System.arraycopy(timeArray, 0, mergedArray, hexHead.length, timeArray.length);
        System.arraycopy(b, 0, mergedArray, hexHead.length + timeArray.length, b.length);

        try {
            if (outStream != null) {
                outStream.write(mergedArray);
                // Flushed per record so the data reaches the file even if release is never called.
                outStream.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Low 32 bits in little-endian order, higher bits dropped; e.g. 0x01020304 gives {0x04, 0x03,
     * 0x02, 0x01}.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) temp;//将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /**
     * Joins each byte's unsigned value written in base 2 without leading zeros; e.g. {5, -1} gives
     * "101" + "11111111" = "10111111111".
     */
    public static String convert2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (int i = 0; i < b.length; i++) {
            tmp = Long.toString(b[i] & 0XFF, 2);
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * Called when the app goes to the background. The field is nulled only if close succeeds.
     */
    public static void release() {
        if (outStream != null) {
            try {
                outStream.close();
                outStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same listing and newest-first ordering as LogWriter.getFiles, for the rc_log folder; a
     * folder that cannot be listed yields an empty array.
     */
    public static File[] getFiles() {
        File folder = new File(BaseApplication.getInstance().getExternalCacheDir(), FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        //按时间排序，最近的排前面
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The sign of the long difference orders newer files first without int overflow.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }

        });
        return files;
    }

}
