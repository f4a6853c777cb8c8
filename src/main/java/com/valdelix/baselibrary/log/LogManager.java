/*
 * A lazily created singleton facade over one LogWriter, which appends text log lines to files in
 * the app's external cache. init must run first: it opens the named file and starts the writer
 * thread. Lines added before init are dropped, because starting the writer clears its queue. The
 * exception helpers wrap a message or stack trace in banner lines. The file helpers list logs
 * newest first and delete them, broadcasting a media-scan intent for each file they remove.
 */
package com.valdelix.baselibrary.log;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

/**
 * SD卡日志管理
 */


public class LogManager {

    private static LogManager mInstance;
    private final LogWriter logWriter = new LogWriter();

    /**
     * Synchronized so that two threads asking at the same time still share one instance.
     */
    public static synchronized LogManager getInstance() {

        if (mInstance == null) {
            mInstance = new LogManager();
        }
        return mInstance;
    }

    private LogManager() {

    }

    public void init(String name) {
        logWriter.init(name);
        logWriter.submit();
    }

    public void addLog(String log) {
        // This overload always adds the HH:mm:ss time prefix.
        logWriter.addLog(true, log);
    }

    public void addDisplayLog(String log) {
        LogUtils.e(log);
        addLog(log);
    }

    public void addExceptionLog(String log) {
        String exDelimiter = "\n*************************************Exception begin************************************************\n";

        String exDelimiter2 = "\n*************************************Exception end**************************************************\n";
        addLog(exDelimiter + log + exDelimiter2);
    }

    /**
     * Puts the exception message and then one stack frame per line into one text, sends it to
     * logcat, and writes it to the file between the Exception begin/end banners; causes are not
     * included.
     */
    public void addExceptionLog(Exception e) {
        String errorLog = "";

        StringBuilder builder = new StringBuilder();
        builder.append(e.getMessage()).append("\n");
        //栈的层次
        StackTraceElement[] elements = e.getStackTrace();
        for (StackTraceElement element : elements) {
            builder.append(element.toString()).append("\n");
        }

        errorLog = builder.toString();

        if (!TextUtils.isEmpty(errorLog)) {
            LogUtils.e(errorLog);
            addExceptionLog(errorLog);
        }

    }

    /**
     * With isEcho false the text is queued as given, with no time prefix.
     */
    public void addLog(boolean isEcho, String log) {
        logWriter.addLog(isEcho, log);
    }

    public void close() {
        logWriter.close();
    }

    public File[] getFiles() {
        return logWriter.getFiles();
    }

    public void deleteAll() {
        File[] files = getFiles();
        for (File file : files) {
            if (file.delete()) {
                // Tells the media scanner that the deleted file is gone, so it stops showing up to
                // other apps scanning storage.
                BaseApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }

        }
    }

    /**
     * 删除超过指定数量的日志文件
     *
     * @param maxCount
     */
    public void deleteExceed(int maxCount) {
        File[] files = getFiles();
        if (files.length <= maxCount) {
            return;
        }
        // getFiles sorts newest first, so index maxCount and above are the oldest files; e.g. with
        // 7 files and maxCount 5, files[5] and files[6] are deleted.
        for (int i = 0; i < files.length; i++) {
            if (i < maxCount) {
                continue;
            }
            File file = files[i];
            if (file.delete()) {
                BaseApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
    }

}
