/*
 * Lists, counts, downloads and deletes the JPEG photos in the device's "picture" FTP folder. Every
 * public call goes through inThread. A new thread opens a fresh connection, runs the job, posts
 * results to a Handler on the calling thread's looper, and disconnects afterwards, so calls share
 * no connection. Thumbnails are cached in the app cache's "picture" folder and reused when
 * present. Downloads go to Setting.savePath, which must be set before any call.
 */
package com.bravetra.ftp;

import android.os.Handler;
import android.os.Looper;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos on the device's card over FTP (folder "picture"), the sibling of VideoFtpClient:
 * each call runs on its own thread with its own connection and answers on the caller's looper.
 */
public class PhotoFtpClient extends BaseFtpClient {
    private static final String DIRECTORY_NAME = "picture";

    public PhotoFtpClient() {
        super(DIRECTORY_NAME);
    }

    /**
     * A photo is a bare name ending in ".jpg" or ".JPG". Names with a slash or backslash are
     * rejected, so joining one to a folder keeps the file directly in that folder.
     */
    private static boolean isPhoto(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && (name.endsWith(".jpg") || name.endsWith(".JPG"));
    }

    /** Where the thumbnails of the device's photos are kept. */
    public static File getPictureDirectory() {
        // Created on first use; the mkdir result is only logged.
        File directory = new File(AppUtils.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
        if (!directory.exists()) {
            LogUtils.i(directory.mkdir());
        }
        return directory;
    }

    public static void deleteTempPicture() {
        // listFiles is null when the folder cannot be read, and then nothing is deleted.
        File[] files = getPictureDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private interface Job {
        void run(PhotoFtpClient client, Handler handler);
    }

    /** Runs the job connected on a new thread; a failed connection calls onFail. */
    private static void inThread(Job job, Runnable onFail) {
        // Captured before the thread starts, so callbacks run on the caller's thread; the caller
        // needs a looper.
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(() -> {
            PhotoFtpClient client = new PhotoFtpClient();
            if (client.connect()) {
                job.run(client, handler);
            } else {
                // Here only a failed connect posts onFail; each job reports its own failures.
                handler.post(onFail);
            }
            // Runs after the job returns, including after its early returns.
            client.disconnect();
        }).start();
    }

    public static void getAllQuantity(final OnQuantityListener listener) {
        inThread((client, handler) -> {
            int quantity = 0;
            FTPFile[] files = client.getListFiles();
            // A null listing counts as zero photos.
            for (FTPFile file : files == null ? new FTPFile[0] : files) {
                if (isPhoto(file.getName())) {
                    quantity++;
                }
            }
            final int count = quantity;
            handler.post(() -> listener.onSuccess(count));
        }, listener::onFail);
    }

    /** Page page (from 1) of limit photos, newest first, each with its thumbnail fetched. */
    public static void downloadThmByPage(final int page, final int limit, final OnDownloadThmListener listener) {
        inThread((client, handler) -> {
            FTPClient ftpClient = client.getFtpClient();
            FTPFile[] files = client.getListFiles();
            List<AlbumBean> albumBeans = new ArrayList<>();
            int index = 0;
            // Walks the listing from its end, counting photos only; with page 2 and limit 20, the
            // photos with index 20 to 39 are kept. A null listing starts at -1 and gives an empty
            // page.
            for (int i = files == null ? -1 : files.length - 1; i >= 0; i--) {
                String name = files[i].getName();
                if (!isPhoto(name)) {
                    continue;
                }
                if (index >= (page - 1) * limit && index < page * limit) {
                    AlbumBean item = new AlbumBean();
                    item.setFtpName(name);
                    // isPhoto guarantees a suffix after the last '.', here ".jpg" or ".JPG".
                    item.setFtpNameSuffix(name.substring(name.lastIndexOf('.')));
                    albumBeans.add(item);
                }
                index++;
            }
            for (AlbumBean bean : albumBeans) {
                // "DSC01.JPG" looks for "DSC01.thm" in the same listing.
                String thmName = bean.getFtpName().replace(bean.getFtpNameSuffix(), ".thm");
                boolean hasThm = false;
                for (FTPFile f : files) {
                    hasThm |= f.getName().equals(thmName);
                }
                // without a thumbnail the photo itself stands for it
                String fetch = hasThm ? thmName : bean.getFtpName();
                File thumb = new File(getPictureDirectory(), fetch);
                // A cached file is reused without asking the device again.
                if (!thumb.exists()) {
                    boolean fetched = false;
                    try (OutputStream out = new FileOutputStream(thumb)) {
                        fetched = ftpClient.retrieveFile(fetch, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!fetched) {
                        // Removes the empty or partial file, so a later page fetches it again.
                        thumb.delete();
                    }
                }
                // Set even when the fetch failed, in which case the file does not exist.
                bean.setThumbnail(thumb);
                // Download state comes from the save folder, under the same name as on the card.
                File file = new File(Setting.savePath, bean.getFtpName());
                bean.setDownload(file.exists());
                if (file.exists()) {
                    bean.setFile(file);
                }
            }
            handler.post(() -> listener.onSuccess(albumBeans));
        }, listener::onFail);
    }

    /** Fetches the photo into the save folder, telling the progress in percent. */
    public static void downloadSourceFile(final String fileName, final OnDownloadListener listener) {
        inThread((client, handler) -> {
            FTPClient ftpClient = client.getFtpClient();
            FTPFile source = null;
            FTPFile[] files = client.getListFiles();
            for (FTPFile f : files == null ? new FTPFile[0] : files) {
                if (f.getName().equals(fileName)) {
                    source = f;
                }
            }
            final File saveFile = new File(Setting.savePath, fileName);
            // A name that is not in the listing, or is not a photo, fails before any file is made.
            if (source == null || !isPhoto(fileName)) {
                handler.post(listener::onFail);
                return;
            }
            // The save file is created before the stream is requested; a null stream or a read
            // error lands in the catch, which deletes it.
            try (OutputStream output = new FileOutputStream(saveFile);
                 InputStream is = ftpClient.retrieveFileStream(fileName)) {
                if (is == null) {
                    throw new IOException("retrieve fail: " + ftpClient.getReplyCode());
                }
                byte[] bytes = new byte[8192];
                long count = 0;
                int length;
                while ((length = is.read(bytes)) != -1) {
                    output.write(bytes, 0, length);
                    count += length;
                    // Percent of the size in the listing: 8192 of 16384 bytes gives 50. max(1, …)
                    // keeps a zero size from dividing by zero. One message is posted per read.
                    final int progress = (int) (count * 100 / Math.max(1, source.getSize()));
                    handler.post(() -> listener.onProgress(progress));
                }
                // Commons Net needs a stream transfer closed and completePendingCommand called
                // before the connection takes another command.
                is.close();
                ftpClient.completePendingCommand();
                handler.post(() -> listener.onSuccess(saveFile));
            } catch (IOException e) {
                e.printStackTrace();
                saveFile.delete();
                handler.post(listener::onFail);
            }
        }, listener::onFail);
    }

    public static void deleteFile(final String fileName, final OnDeleteListener listener) {
        inThread((client, handler) -> {
            boolean deleted;
            try {
                deleted = client.getFtpClient().deleteFile(fileName);
            } catch (IOException e) {
                deleted = false;
            }
            // The FTP reply decides success, and an IOException counts as a failed delete.
            handler.post(deleted ? listener::onSuccess : listener::onFail);
        }, listener::onFail);
    }
}
