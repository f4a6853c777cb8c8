/*
 * Appends text log lines to a named file in the external cache "Logcat" folder through one
 * background writer thread. init opens the file in append mode. submit wraps the file in a UTF-8
 * BufferedWriter and starts addLogTask on a single-thread executor. addLog only enqueues a line
 * and wakes that loop, which writes and flushes each line in turn. close stops the loop, writes
 * any remaining lines and a closing marker on the caller's thread, then runs closeTask on the
 * executor and waits up to 300 ms. forceAddLog bypasses the queue and writes on the caller's
 * thread.
 */
package com.valdelix.baselibrary.log;

import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SystemUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * SD卡日志管理
 */

class LogWriter {
    /**
     * Used by both init and getFiles, so listing sees exactly the files that init creates.
     */
    private final String folderName = "Logcat";
    private final String SUFFIX = ".db";
    private BufferedWriter bufferedWriter;
    /**
     * The writer thread waits on this monitor while the queue is empty; addLog and close notify
     * it.
     */
    private final Object lockWriterLoop = new Object();

    /**
     * Volatile so the writer loop sees the false set by close without taking a lock.
     */
    private volatile boolean isLoggingActive = false;

    private ExecutorService mExecutorService;
    private FileOutputStream outputStream = null;
    /**
     * An unbounded, non-blocking queue: poll returns null when it is empty, which is why the loop
     * needs its own wait/notify.
     */
    private final ConcurrentLinkedQueue<String> blockingQueue = new ConcurrentLinkedQueue<>();

    private final Runnable addLogTask = new Runnable() {
        @Override
        public void run() {
            isLoggingActive = true;
            while (isLoggingActive) {
                try {
                    String string = blockingQueue.poll();
                    if (string != null) {
                        // The separator is written before each entry, so the first line of a
                        // session starts on a fresh line after earlier appended content.
                        bufferedWriter.newLine();
                        bufferedWriter.write(string);
                        bufferedWriter.flush();
                    } else {
                        synchronized (lockWriterLoop) {
                            // Checks again under the lock: addLog notifies under the same lock, so
                            // a line queued after poll returned null either is seen here or wakes
                            // the wait, and no wakeup is lost.
                            if (blockingQueue.isEmpty() && isLoggingActive) {
                                lockWriterLoop.wait();
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the writer executor, so it starts only after addLogTask has left its loop. Nulling
     * the fields makes a later forceAddLog write nothing.
     */
    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                    bufferedWriter = null;
                }
                if (blockingQueue != null) {
                    blockingQueue.clear();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 开始记录日志，创建或打开日志文件
     */
    public void init(String name) {
        // Builds the name as brand_appName_name.db. On an IOException the error is only printed
        // and outputStream is left as it was.
        try {
            String logName;
            logName = SystemUtil.getDeviceBrand() + "_" + BaseApplication.getInstance().getAppName() + "_" + name + SUFFIX;
            File folder = new File(BaseApplication.getInstance().getExternalCacheDir(), folderName);
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(folder, logName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode, so calling init again with the same name continues the existing file.
            outputStream = new FileOutputStream(file, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交日志 任务
     */
    public void submit() {

        try {
            // Lines queued before the writer starts are discarded here.
            blockingQueue.clear();
            // If init failed and outputStream is null, this constructor throws, the catch below
            // swallows it, and no writer thread starts.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            bufferedWriter = new BufferedWriter(outputStreamWriter);

            // A single thread keeps lines in the same order they were queued.
            mExecutorService = Executors.newSingleThreadExecutor();
            mExecutorService.submit(addLogTask);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加日志
     *
     * @param isEcho
     * @param str
     */
    public void addLog(boolean isEcho, String str) {
        try {
            String newStr = logFormat(isEcho, str);
            // Only possible when isEcho is false, since the time prefix makes any echoed text
            // non-empty.
            if (TextUtils.isEmpty(newStr)) {
                return;
            }

            boolean submit = blockingQueue.add(newStr);
            if (!submit) {
                LogUtils.e("日志队列已满");
            }

            // Notifying under the lock pairs with the recheck in addLogTask.
            synchronized (lockWriterLoop) {
                lockWriterLoop.notifyAll();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 强制添加日志(在调用线程直接写入)
     *
     * @param isEcho
     * @param str
     */
    public void forceAddLog(boolean isEcho, String str) {
        try {
            // The line is written before its newline, unlike queued entries. Nothing is written
            // before submit or after closeTask.
            String newStr = logFormat(isEcho, str);
            if (bufferedWriter != null) {
                bufferedWriter.write(newStr);
                bufferedWriter.newLine();
                bufferedWriter.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String logFormat(boolean isEcho, String str) {
        String newStr;
        if (isEcho) {
            // A new formatter on each call; e.g. at 14:03:07, "start" becomes "14:03:07: start".
            String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
            newStr = time + ": " + str;
        } else {
            newStr = str;
        }
        return newStr;
    }

    /**
     * 关闭文件以及清理数据
     */
    public void close() {
        // Clearing the flag before notifying means a waiting loop wakes up, sees false and exits.
        isLoggingActive = false;
        synchronized (lockWriterLoop) {
            lockWriterLoop.notifyAll();
        }
        try {
            if (bufferedWriter != null) {
                // what is still queued is written before the file closes
                for (String line; (line = blockingQueue.poll()) != null; ) {
                    bufferedWriter.newLine();
                    bufferedWriter.write(line);
                }
                // Marks the end of a session in the appended file.
                bufferedWriter.newLine();
                bufferedWriter.write("-----关闭日志记录-----");
                bufferedWriter.flush();
            }
            // Queued behind addLogTask on the single thread, so it runs once the loop has exited;
            // shutdown still lets it finish.
            mExecutorService.submit(closeTask);
            mExecutorService.shutdown();
            // Stops taking tasks, waits at most 300 ms, then forces shutdown.
            boolean terminated = mExecutorService.awaitTermination(300L, TimeUnit.MILLISECONDS);
            if (!terminated) {
                mExecutorService.shutdownNow();
            }

        } catch (IOException | InterruptedException e) {
            LogUtils.e(e.getMessage());
            Thread.currentThread().interrupt();
            mExecutorService.shutdownNow();
        } finally {
            mExecutorService = null;
        }
    }

    public File[] getFiles() {
        // Creates the folder if it is absent. listFiles returns null if it cannot list the folder,
        // which is turned into an empty array.
        File folder = new File(BaseApplication.getInstance().getExternalCacheDir(), folderName);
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
                // The long difference is turned into a sign, not cast to int, so large gaps cannot
                // overflow. E.g. f1 at 2000 and f2 at 1000 gives -1, which puts f1 first.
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
