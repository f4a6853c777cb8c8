/*
 * Runs asynchronous operations on the device's remote video directory: counting videos, loading a
 * page of thumbnails, downloading one video into Setting.savePath and deleting a remote file. Each
 * static operation starts a new thread, opens its own VideoFtpClient connection, does blocking FTP
 * work, posts the outcome to the listener through a Handler built on the caller's looper, and
 * disconnects at the end. Thumbnails are cached in a "video" folder under the app cache directory,
 * which getVideoThumDirectory creates and deleteVideoTempPicture empties. downloadThmByPage marks
 * a bean as downloaded by checking for the same file name that downloadSourceFile writes.
 */
package com.bravetra.ftp;

import android.os.Handler;
import android.os.Looper;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class VideoFtpClient extends BaseFtpClient {
    /**
     * Sent to the base constructor as the remote directory, which may become "photo" there, and
     * also used as the name of the local thumbnail cache folder.
     */
    private static final String DIRECTORY_NAME = "video";

    public VideoFtpClient() {
        super(DIRECTORY_NAME);
    }

    /**
     * Accepts only a bare file name: it rejects null, empty, ".", "..", any name with a slash or
     * backslash, and any name that File.getName() would shorten. For example, "clip.mp4" passes
     * and "a/clip.mp4" fails. Server-supplied names are checked here before they become local File
     * paths.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Close errors are swallowed so that cleanup on an error path cannot replace the original
     * failure.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only the last folder level is created, and mkdir's result is only logged; the directory is
     * returned either way.
     */
    public static File getVideoThumDirectory() {
        File directory = new File(AppUtils.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
        if (!directory.exists()) {
            LogUtils.i(directory.mkdir());
        }
        return directory;
    }

    /**
     * Deletes only the direct entries of the cache folder, and each delete result is ignored.
     */
    public static void deleteVideoTempPicture() {
        File directory = new File(AppUtils.getApplicationContext().getCacheDir(), VideoFtpClient.DIRECTORY_NAME);
        if (directory.exists() && directory.listFiles() != null) {
            File[] files = directory.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * The caller's thread needs a Looper, because the Handler is built from Looper.myLooper() and
     * the callbacks run there. Only names ending in ".mp4" or ".MP4" are counted, so ".Mp4" is
     * not. An empty or null listing still gives onSuccess(0); onFail is used only when connect()
     * fails.
     */
    public static void getAllQuantity(final OnQuantityListener listener) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread() {
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                if (client.connect()) {
                    int quantity = 0;
                    FTPFile[] files = client.getListFiles();
                    if (files != null && files.length > 0) {
                        int len1 = files.length;
                        for (int i = 0; i < len1; ++i) {
                            FTPFile file = files[i];
                            String name = file.getName();
                            if (name.endsWith(".mp4") || name.endsWith(".MP4")) {
                                ++quantity;
                            }
                        }
                    }

                    final int finalQuantity = quantity;
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onSuccess(finalQuantity);
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onFail();
                        }
                    });
                }

                // Runs after both branches; after a failed connect it acts only if the socket is
                // still open.
                client.disconnect();
            }
        }.start();
    }

    /**
     * page is 1-based, and indexing counts only names that pass isPlainFileName and end in ".mp4"
     * or ".MP4". For example, page 2 with limit 10 gives offset 1, so matches with index 10 to 19
     * are taken. A page below 1 selects nothing, because index starts at 0.
     */
    public static void downloadThmByPage(final int page, final int limit, final OnDownloadThmListener listener) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread() {
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                if (client.connect()) {
                    FTPClient ftpClient = client.getFtpClient();
                    FTPFile[] files = client.getListFiles();
                    final List<AlbumBean> albumBeans = new ArrayList<>();
                    if (files != null && files.length > 0) {
                        int offset = page - 1;
                        int index = 0;

                        // Newest files first: walk the listing backwards
                        for (int i = files.length - 1; i >= 0; --i) {
                            FTPFile file = files[i];
                            String name = file.getName();
                            String nameSuffix = ".mp4";
                            if (isPlainFileName(name) && (name.endsWith(".mp4") || name.endsWith(".MP4"))) {
                                // Every name that reaches here ends in ".mp4" or ".MP4", so the
                                // block always sets the suffix and keeps its case: "clip.MP4"
                                // gives ".MP4".
                                labelB:
                                {
                                    int dianIndex = name.lastIndexOf('.');
                                    if (dianIndex == -1 || dianIndex == name.length() - 1) {
                                        break labelB;
                                    }

                                    nameSuffix = "." + name.substring(dianIndex + 1);
                                    System.out.println("文件后缀名是: " + nameSuffix);
                                }

                                // index is counted before the range test, so videos outside the
                                // page still move the window forward.
                                if (index >= offset * limit && index < offset * limit + limit) {
                                    AlbumBean item = new AlbumBean();
                                    item.setFtpName(name);
                                    item.setFtpNameSuffix(nameSuffix);
                                    albumBeans.add(item);
                                }

                                ++index;
                            }
                        }

                        for (AlbumBean albumBean : albumBeans) {
                            String ftpName = albumBean.getFtpName();
                            // The thumbnail name is the video name with its suffix replaced:
                            // "clip.MP4" becomes "clip.thm".
                            String tfpThmFileName = ftpName.replace(albumBean.getFtpNameSuffix(), ".thm");
                            System.out.println("tfpThmFileName : " + tfpThmFileName);
                            boolean hasFile = false;

                            // Searches the whole listing with an exact, case-sensitive name
                            // comparison.
                            for (FTPFile ftpFile : files) {
                                if (ftpFile.getName().equals(tfpThmFileName)) {
                                    hasFile = true;
                                    break;
                                }
                            }

                            // Without a .thm thumbnail, fall back to the video file itself
                            if (!hasFile) {
                                tfpThmFileName = ftpName;
                            }

                            // Cached thumbnails are reused by name and never refreshed. A failed
                            // download is logged and its file removed, so a later load fetches it
                            // again; the bean still gets this File.
                            File thumb = new File(VideoFtpClient.getVideoThumDirectory(), tfpThmFileName);
                            if (!thumb.exists()) {
                                boolean fetched = false;
                                try {
                                    // The stream is closed in finally before fetched is checked,
                                    // so the delete below removes a closed file. If opening the
                                    // stream throws, fetched stays false.
                                    OutputStream outputStream = new FileOutputStream(thumb);
                                    try {
                                        // Resolved against the remote working directory set in
                                        // connect().
                                        fetched = ftpClient.retrieveFile(tfpThmFileName, outputStream);
                                    } finally {
                                        outputStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (!fetched) {
                                    thumb.delete();
                                }
                            } else {
                                LogUtils.print("已经存在 跳过");
                            }

                            // Set even when the download failed and the file was removed.
                            albumBean.setThumbnail(thumb);
                            // A file with the same name in Setting.savePath, where
                            // downloadSourceFile saves, marks the video as downloaded.
                            File file = new File(Setting.savePath, ftpName);
                            if (file.exists()) {
                                albumBean.setDownload(true);
                                albumBean.setFile(file);
                            } else {
                                albumBean.setDownload(false);
                            }
                        }
                    }

                    // An empty list is delivered here when the listing is null or empty or the
                    // page is out of range; onFail is used only when connect() fails.
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onSuccess(albumBeans);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onFail();
                        }
                    });
                }

                client.disconnect();
            }
        }.start();
    }

    /**
     * Posts onFail when it cannot connect, the listing is null or empty, the name is not an exact
     * match, or the name is not a bare file name. Otherwise it streams the file to
     * Setting.savePath/fileName with progress callbacks and ends with onSuccess or onFail.
     */
    public static void downloadSourceFile(final String fileName, final OnDownloadListener listener) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread() {
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                if (client.connect()) {
                    FTPClient ftpClient = client.getFtpClient();
                    FTPFile[] files = client.getListFiles();
                    if (files != null && files.length > 0) {
                        FTPFile file = null;

                        for (FTPFile mfile : files) {
                            if (fileName.equals(mfile.getName())) {
                                file = mfile;
                                break;
                            }
                        }

                        if (null != file && isPlainFileName(fileName)) {
                            ftpClient.enterLocalPassiveMode();
                            // With remote verification off, the data connection may come from a
                            // different host address than the control connection.
                            ftpClient.setRemoteVerificationEnabled(false);
                            long currentTimeMillis = System.currentTimeMillis();
                            final File saveFile = new File(Setting.savePath, fileName);

                            OutputStream output = null;
                            InputStream is = null;
                            try {
                                output = new FileOutputStream(saveFile);
                                is = ftpClient.retrieveFileStream(fileName);
                                // A null stream means the server did not start the transfer; the
                                // reply code goes into the message. The catch then deletes the
                                // empty output file.
                                if (is == null) {
                                    output.close();
                                    throw new IOException("retrieve fail: " + ftpClient.getReplyCode());
                                }
                                byte[] bytes = new byte[1024];
                                long count = 0L;
                                // Progress is measured against the size from the listing, and one
                                // Runnable is posted per 1024-byte read.
                                long size = file.getSize();

                                int length;
                                while ((length = is.read(bytes)) != -1) {
                                    output.write(bytes, 0, length);
                                    count += (long) length;
                                    // For example, 524288 of 2097152 bytes gives 0.25 × 100 = 25;
                                    // the cast truncates fractions.
                                    final int progress = (int) ((double) count / (double) size * 100.0D);
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onProgress(progress);
                                            }

                                        }
                                    });
                                }

                                output.flush();
                                output.close();
                                is.close();
                                LogUtils.print("下载完成：", System.currentTimeMillis() - currentTimeMillis, saveFile.length());
                                // Must follow closing the stream; it reads the server's final
                                // reply for the transfer so the control connection stays in sync.
                                // Its boolean result is not used.
                                ftpClient.completePendingCommand();
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSuccess(saveFile);
                                        }

                                    }
                                });
                            } catch (IOException e) {
                                // Deleting the partial file keeps downloadThmByPage from marking
                                // an incomplete video as downloaded.
                                e.printStackTrace();
                                closeQuietly(is);
                                closeQuietly(output);
                                if (saveFile.exists()) {
                                    saveFile.delete();
                                }

                                handler.post(new Runnable() {
                                    public void run() {
                                        listener.onFail();
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onFail();
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onFail();
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onFail();
                        }
                    });
                }

                client.disconnect();
            }
        }.start();
    }

    /**
     * fileName is sent to the server as given and resolved against the remote working directory.
     * onSuccess is posted only when deleteFile reports a positive reply; a false result, an
     * IOException or a failed connect all post onFail.
     */
    public static void deleteFile(final String fileName, final OnDeleteListener listener) {
        final Handler handler = new Handler(Looper.myLooper());
        (new Thread() {
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                if (client.connect()) {
                    try {
                        FTPClient ftpClient = client.getFtpClient();

                        if (ftpClient.deleteFile(fileName)) {
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onSuccess();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onFail();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onFail();
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onFail();
                        }
                    });
                }

                // Runs on every path, after the single outcome callback is posted.
                client.disconnect();
            }
        }).start();
    }
}
