/*
 * Copies the music folder from the app's assets into a music directory under the external cache,
 * on a background thread. The copy is skipped when every asset name already exists there.
 * getMusicDir returns that same directory for readers. The copy walks the asset tree recursively,
 * treating names with a dot as files and the rest as folders.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    private static final String OUT_DIR = "music";

    /**
     * Returns at once and the copy finishes later on its own thread. Code that reads getMusicDir
     * right after calling this may find files still missing.
     */
    public static void initMusicFile(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                long startTime = System.currentTimeMillis();
                File outputPath = new File(context.getExternalCacheDir(), OUT_DIR);
                // A missing or empty directory gets a full copy. Otherwise each asset name is
                // checked against the existing files.
                if (outputPath.exists()) {
                    File[] files = outputPath.listFiles();
                    if (files == null || files.length == 0) {
                        copyAssets(context, OUT_DIR, outputPath.getPath());
                    } else {
                        try {
                            String[] musicList = context.getResources().getAssets().list(OUT_DIR);
                            boolean needCopy = false;
                            // Only presence is checked, not size or content. One missing name
                            // triggers a recopy of the whole folder, overwriting files that were
                            // already there.
                            for (String fileName : musicList) {
                                File outFile = new File(outputPath, fileName);
                                if (!outFile.exists()) {
                                    needCopy = true;
                                    break;
                                }
                            }
                            if (needCopy) {
                                copyAssets(context, OUT_DIR, outputPath.getPath());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    copyAssets(context, OUT_DIR, outputPath.getPath());
                }
                long finishTime = System.currentTimeMillis();
                LogUtils.print("写音乐文件耗时",finishTime - startTime);
            }
        }.start();
    }

    public static File getMusicDir(Context context) {
        // getExternalCacheDir can return null, and then File ignores the null parent and yields a
        // relative path named music.
        return new File(context.getExternalCacheDir(), OUT_DIR);
    }

    private static void copyAssets(Context context, String path, String outPath) {

        String[] fileNames;
        try {
            // If listing fails, nothing is created and nothing is copied.
            fileNames = context.getResources().getAssets().list(path);
        } catch (IOException e) {
            return;
        }
        File outDirFile = new File(outPath);
        if (!outDirFile.exists()) {
            outDirFile.mkdirs();
        }

        for (String fileName : fileNames) {
            try {
                // Names without a dot are taken as subfolders and recursed into.
                if (fileName.contains(".")) {//是文件直接复制
                    File outFile = new File(outDirFile, fileName);
                    // Any existing copy is replaced by a fresh write.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    InputStream inputStream;
                    // An empty path means the asset root, where names are opened without a prefix.
                    if (path.length() != 0) {
                        inputStream = context.getAssets().open(path + "/" + fileName);
                    } else {
                        inputStream = context.getAssets().open(fileName);
                    }
                    // The nested finally blocks close the output and then the input even if a read
                    // or write throws. The IOException then reaches the catch below, and only this
                    // entry is skipped.
                    try {
                        OutputStream myOutput = new FileOutputStream(outFile);
                        try {
                            byte[] buffer = new byte[1024];
                            int length;
                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            while ((length = inputStream.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                        } finally {
                            myOutput.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                } else {//否则递归调用
                    // The trailing slash does no harm, because the recursive call rebuilds the
                    // path with new File.
                    String subOutPath = new File(outDirFile, fileName).getPath() + "/";
                    if (path.length() == 0) {
                        copyAssets(context, fileName, subOutPath);
                    } else {
                        copyAssets(context, path + "/" + fileName, subOutPath);
                    }
                }
            } catch (IOException e) {
                // Errors are printed and the loop continues with the next name.
                e.printStackTrace();
            }
        }
    }
}
