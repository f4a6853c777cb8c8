/*
 * Downloads a remote album over USB. requestFilenameList asks the subclass to send a name request,
 * onReceiveAlbumData gathers hex-encoded name packets into a buffer, and a scheduled task polls
 * that buffer until it can build the entry list. Thumbnails are then fetched one at a time by
 * mFilenameIndex. Each is rebuilt from a header packet carrying a 4-byte length plus the chunks
 * that follow, saved as JPEG in a cache subdirectory and reported as an AlbumBean. A source
 * download instead sends its chunks through a queue, which a worker thread writes to a file under
 * Setting.savePath, and atomic state fields gate both kinds of download.
 */
package com.bravetra.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.listener.OnUsbDownloadListener;
import com.bravetra.listener.OnUsbRefreshListener;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.manager.DataNoticeManager;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.listeners.OnUsbAlbumListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.AlbumTag;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply the tag, the cache directory name, name parsing and the three request
 * commands; every listener callback is posted to the main thread.
 */
public abstract class UsbAlbum implements OnUsbAlbumListener {

    /**
     * States used by both downloads: START waits for a header packet, PROGRESS appends body chunks
     * until the announced length is reached, and IDLE accepts neither.
     */
    protected static final int DOWNLOAD_IDLE = 0;
    protected static final int DOWNLOAD_START = 1;
    protected static final int DOWNLOAD_PROGRESS = 2;

    /**
     * Decides where chunk packets go in onReceiveAlbumData; thumbnail mode is the default.
     */
    protected static final int FILE_SOURCE = 0;
    protected static final int FILE_THUMBNAIL = 1;
    protected int downloadFileType = FILE_THUMBNAIL;

    /**
     * Each state moves from IDLE to START on a request, from START to PROGRESS on a header packet,
     * and back to IDLE on reset, completion or failure; compareAndSet makes the header check and
     * the transition one atomic step.
     */
    private final AtomicInteger downloadThumbnailState = new AtomicInteger(DOWNLOAD_IDLE);
    private final AtomicInteger downloadSourceState = new AtomicInteger(DOWNLOAD_IDLE);

    private ScheduledExecutorService mExecutorService;

    /**
     * Counts empty polls of the name buffer; mFutureFilenameMax is the number of retries allowed
     * before the poll gives up.
     */
    private int mFutureFilenameCounter = 0;
    private final int mFutureFilenameMax = 6;
    private ScheduledFuture<?> mFutureFilename;
    private ScheduledFuture<?> mFutureDownloadThumbnail;
    /**
     * Hex text of every name packet since the last requestFilenameList, appended by
     * onReceiveAlbumData and read by retrieveFilenameTask.
     */
    private StringBuffer mFilenameBuffer;
    private List<Names> mFilenameList;
    /**
     * mFilenameIndex is the entry whose thumbnail is being fetched; lastFilenameIndex holds its
     * value from the previous watchdog tick, which is how a stall is detected.
     */
    private int mFilenameTotal = 0;
    private int mFilenameIndex = 0;
    private int lastFilenameIndex = 0;

    /**
     * Thumbnail assembly state: the total from the header, the bytes received so far and the
     * growing buffer, all cleared by resetThumbnailParam.
     */
    private int thumbnailSumLength;
    private int thumbnailNowLength;
    private byte[] thumbnailBuffer;
    /**
     * Source download progress and the entry index; the stream fields are opened on the header
     * packet and closed by closeDownloadSourceTask.
     */
    private int sourceSumLength;
    private int sourceNowLength;
    private int sourceDownloadIndex;
    private FileOutputStream mSourceOutputStream = null;
    private BufferedOutputStream mSourceBufferedStream = null;
    private File mSaveSourceFile = null;

    private OnUsbRefreshListener onUsbRefreshListener;
    private OnUsbDownloadListener onUsbDownloadListener;

    /**
     * Bound to the main looper because the scheduled tasks and the source worker run on executor
     * threads.
     */
    private Handler mUiHandler;

    public UsbAlbum() {
        mUiHandler = new Handler(Looper.getMainLooper());
        // getTag() runs here, inside the superclass constructor, so it must return its value
        // before any subclass field initializers have run.
        DataNoticeManager.getInstance().addOnUsbAlbumListener(getTag(), this);
    }

    @Override
    public void onReceiveAlbumData(AlbumTag tag, byte[] data, int cmd) {
        // Packets tagged for another album instance are ignored; AlbumTag values are compared by
        // identity.
        if (getTag() != tag) {
            return;
        }
        switch (cmd) {
            // Chunks go to the source-file queue while a source download is active, otherwise to
            // the thumbnail assembler. downloadFileType stays FILE_SOURCE after a source download
            // until requestFilenameList sets it back.
            case 12:
            case 15:
                // A null queue means downloadSourceFile has never run; in that case the chunk is
                // dropped rather than passed to the thumbnail path.
                if (downloadFileType == FILE_SOURCE && downloadSourceState.get() != DOWNLOAD_IDLE) {
                    if (downloadSourceQueue != null) {
                        downloadSourceQueue.offer(data);
                    }
                    break;
                }
                onReceiveThumbnailFileData(data);
                break;

            case 11:
                // Names arrive as raw bytes and are stored as hex text; onFilenameSortOut later
                // parses the joined text, so chunks must arrive in order.
                String photoName = ObjectUtils.bytesToHexString(data);
                mFilenameBuffer.append(photoName);
                LogUtils.d("USB相册照片名称 = " + photoName);
                LogManager.getInstance().addLog("USB相册照片名称 = " + photoName);
                break;

            case 14:
                String videoName = ObjectUtils.bytesToHexString(data);
                mFilenameBuffer.append(videoName);
                LogUtils.d("USB相册视频名称 = " + videoName);
                LogManager.getInstance().addLog("USB相册视频名称 = " + videoName);
                break;
        }
    }

    /**
     * Teardown order: an active source download is interrupted and its partial file deleted, then
     * the listener is unregistered, both scheduled tasks are cancelled, thumbnail state is
     * cleared, the streams are closed and the executor is shut down. closeDownloadSource comes
     * before shutdown because it submits the close task, and shutdown still lets already submitted
     * tasks run.
     */
    public void release() {
        try {
            LogUtils.e("远程相册销毁", isDownloadingSourceFile());
            LogManager.getInstance().addLog("远程相册销毁");
            if (isDownloadingSourceFile()) {
                interruptDownload();
                LogUtils.e("下载中-断开下载");
                // The path is read before the delete so the media database can be refreshed for
                // the removed file.
                String filePath = mSaveSourceFile.getPath();
                if (mSaveSourceFile.delete()) {
                    LogUtils.e("删除下载中的文件-删除成功");
                    FileUtils.refreshDatabase(filePath);
                } else {
                    LogUtils.e("删除下载中的文件-删除失败");
                }
            }

            DataNoticeManager.getInstance().removeOnUsbAlbumListener(getTag());
            cancelFutureFilename();
            cancelFutureThumbnail();
            resetThumbnailParam();
            closeDownloadSource();
            // A download still in START (no header yet) is moved to IDLE so that its worker loop
            // exits.
            downloadSourceState.compareAndSet(DOWNLOAD_START, DOWNLOAD_IDLE);

            if (mExecutorService != null) {
                mExecutorService.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only once a header has been accepted and the target file created; a request still
     * waiting for its header does not count.
     */
    public boolean isDownloadingSourceFile() {
        return downloadSourceState.get() == DOWNLOAD_PROGRESS && mSaveSourceFile != null;
    }

    /**
     * 请求中断USB下载
     */
    public void interruptDownload() {
        if (isDownloadingSourceFile()) {
            UsbWriteCommands.interruptDownload();
        }
    }

    /**
     * Restarts the listing: it clears the counter and the buffer, switches chunk routing back to
     * thumbnails, sends the request, recreates the executor if release shut it down, and replaces
     * any earlier poll. The first poll runs 6000 ms later and then repeats every 3000 ms.
     */
    public void requestFilenameList() {
        //获取文件列表逻辑
        mFutureFilenameCounter = 0;
        downloadFileType = FILE_THUMBNAIL;
        mFilenameBuffer = new StringBuffer();
        onRequestRemoteFilename();
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newScheduledThreadPool(4);
        }
        cancelFutureFilename();
        mFutureFilename = mExecutorService.scheduleAtFixedRate(retrieveFilenameTask, 6000, 3000, TimeUnit.MILLISECONDS);
    }

    private void cancelFutureFilename() {
        if (mFutureFilename != null) {
            // cancel(false) lets a run already in progress finish; nulling the field turns a
            // second cancel into a no-op.
            mFutureFilename.cancel(false);
            mFutureFilename = null;
        }
    }

    private void cancelFutureThumbnail() {
        if (mFutureDownloadThumbnail != null) {
            mFutureDownloadThumbnail.cancel(false);
            mFutureDownloadThumbnail = null;
        }
    }

    protected abstract void onRequestRemoteFilename();

    private final Runnable retrieveFilenameTask = new Runnable() {
        @Override
        public void run() {
            try {
                // An empty buffer means no name packet has arrived yet. A non-empty buffer is
                // taken as the complete list, so names that arrive after this tick are not seen
                // until the next requestFilenameList.
                String filename = mFilenameBuffer.toString();
                LogUtils.d("收到数据", filename);
                if (TextUtils.isEmpty(filename)) {
                    mFutureFilenameCounter++;
                    // Example: with a first run at 6000 ms and a period of 3000 ms, the seventh
                    // empty poll (counter 7 > 6) comes at 24000 ms; it stops polling and fires
                    // onThmNull, while polls 1 to 6 resend the request.
                    if (mFutureFilenameCounter > mFutureFilenameMax) {
                        cancelFutureFilename();
                        LogUtils.d("获取USB照片名称为空 18000ms后关闭重发");
                        LogManager.getInstance().addLog("USB远程相册照片获取为空 18000ms后关闭重发");
                        onThmNull();
                    } else {
                        onRequestRemoteFilename();
                        LogUtils.d("获取USB照片名称为空 重发 recount = " + mFutureFilenameCounter);
                        LogManager.getInstance().addLog("获取USB照片名称为空 重发 recount = " + mFutureFilenameCounter);
                    }
                } else {
                    // A fresh list replaces the old one, so the indices used by deleteFile and
                    // downloadSourceFile refer to this listing.
                    mFilenameList = new ArrayList<>();
                    mFilenameList.addAll(onFilenameSortOut(filename));
                    downloadFirstThumbnail();
                    cancelFutureFilename();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("retrieveFilenameTask", e.getMessage());
            }
        }
    };

    protected abstract List<Names> onFilenameSortOut(String filename);

    /**
     * Walks the list from index 0. Each entry whose thumbnail is already cached is reported at
     * once, along with whether its source file exists, and onComplete is posted after it. The
     * first uncached entry starts the sequential fetch, and the entries after it are then fetched
     * one by one without checking the cache. Paths must have the form dir/name; otherwise the
     * split, and the later indexing, throws into retrieveFilenameTask's catch.
     */
    private void downloadFirstThumbnail() {
        mFilenameTotal = mFilenameList.size();
        mFilenameIndex = 0;
        if (mFilenameTotal == 0) {
            onComplete();
            return;
        }
        for (int i = 0; i < mFilenameList.size(); i++) {
            String name = mFilenameList.get(i).getThm().split("/")[1];
            File file = new File(getFileDirectory(), name);
            mFilenameIndex = i;
            if (!file.exists()) {
                requestDownloadThumbnail();
                break;
            } else {
                AlbumBean albumBean = new AlbumBean();
                albumBean.setFtpName(name);
                albumBean.setThumbnail(file);
                // The title is the first 15 characters before the first dot, for example
                // "0123456789ABCDEFG.jpg" gives "0123456789ABCDE"; shorter names throw.
                String time = name.split("\\.")[0].substring(0, 15);
                albumBean.setTitleTime(time);
                String viewName = mFilenameList.get(mFilenameIndex).getSrc().split("/")[1];
                File viewFile = new File(Setting.savePath, viewName);
                if (viewFile.exists()) {
                    albumBean.setDownload(true);
                    albumBean.setFile(viewFile);
                } else {
                    albumBean.setDownload(false);
                }
                onLoad(albumBean);
                onComplete();
            }
        }
    }

    /**
     * The request is sent only from IDLE; while a fetch is in START or PROGRESS the call does
     * nothing. The watchdog first runs after 4000 ms and then every 2000 ms.
     */
    private void requestDownloadThumbnail() {
        try {
            if (downloadThumbnailState.compareAndSet(DOWNLOAD_IDLE, DOWNLOAD_START)) {
                onRequestDownloadThm(mFilenameList.get(mFilenameIndex));
                mFutureDownloadThumbnail = mExecutorService.scheduleAtFixedRate(retrieveDownloadThumbnailTask, 4000, 2000, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If mFilenameIndex still equals the value stored at the previous tick, the partial data is
     * discarded and that entry is requested again; for example, index 3 seen at two ticks 2000 ms
     * apart causes a re-request.
     */
    private final Runnable retrieveDownloadThumbnailTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (lastFilenameIndex == mFilenameIndex) {
                    LogUtils.d("卡住重新获取");
                    resetThumbnailParam();
                    // The state goes straight to START so that the header of the new request is
                    // accepted.
                    downloadThumbnailState.set(DOWNLOAD_START);
                    Names names = mFilenameList.get(mFilenameIndex);
                    onRequestDownloadThm(names);
                }
                lastFilenameIndex = mFilenameIndex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected abstract void onRequestDownloadThm(Names names);

    private void onReceiveThumbnailFileData(byte[] data) {
        try {
            int len = data.length;
            byte[] buff = new byte[len];
            System.arraycopy(data, 0, buff, 0, data.length);
            // A packet counts as a header only if it is at least 6 bytes, starts with 0xFF 0xFF
            // and arrives while the state is START; the same prefix during PROGRESS is treated as
            // body data.
            if (data.length >= 6
                    && buff[0] == (byte) 0xFF
                    && buff[1] == (byte) 0xFF
                    && downloadThumbnailState.compareAndSet(DOWNLOAD_START, DOWNLOAD_PROGRESS)) {
                // Header packet: 0xFF 0xFF followed by the 4-byte total length
                byte[] msgLengthByte = new byte[4];
                msgLengthByte[0] = buff[2];
                msgLengthByte[1] = buff[3];
                msgLengthByte[2] = buff[4];
                msgLengthByte[3] = buff[5];
                // bytesToInt2 decodes bytes 2 to 5 as the total length; a negative total is
                // rejected and the assembler reset.
                thumbnailSumLength = ObjectUtils.bytesToInt2(msgLengthByte);
                if (thumbnailSumLength < 0) {
                    resetThumbnailParam();
                    LogUtils.d("数据异常");
                    return;
                }
                // The buffer grows with the data actually received, up to the announced length
                thumbnailBuffer = new byte[0];
                thumbnailNowLength = 0;
                // Bytes after the 6-byte header form the first body chunk; for example, a
                // 1030-byte header announcing 5000 stores 1024 and leaves 3976 still expected.
                if (data.length > 6 && !appendThumbnailData(buff, 6, data.length - 6)) {
                    resetThumbnailParam();
                    LogUtils.d("数据异常");
                    return;
                }
            } else if (thumbnailBuffer != null && downloadThumbnailState.get() == DOWNLOAD_PROGRESS) {
                if (!appendThumbnailData(buff, 0, len)) {
                    resetThumbnailParam();
                    LogUtils.d("数据异常");
                    return;
                }
            } else {
                // A packet arriving in IDLE, or with no buffer, resets the assembler.
                resetThumbnailParam();
                LogUtils.d("数据异常");
            }

            // Completion requires the received count to equal the announced length exactly;
            // appendThumbnailData prevents any overshoot.
            if (thumbnailNowLength == thumbnailSumLength && downloadThumbnailState.get() == DOWNLOAD_PROGRESS) {
                saveThumbnail(thumbnailBuffer);
                resetThumbnailParam();
                cancelFutureThumbnail();
                // Moves to the next entry, or reports completion after the last one; the watchdog
                // was cancelled just before, so the new request schedules its own.
                if (mFilenameIndex < mFilenameTotal - 1) {
                    mFilenameIndex++;
                    requestDownloadThumbnail();
                } else if (mFilenameIndex == mFilenameTotal - 1) {
                    onComplete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Rejects any chunk that would pass the announced length. Otherwise the capacity at least
     * doubles but never exceeds the total. For example, with a total of 5000 and a full 1024-byte
     * buffer, a 512-byte chunk needs 1536 and grows the buffer to max(2048, 1536) = 2048. The long
     * arithmetic keeps the doubling from overflowing int.
     */
    private boolean appendThumbnailData(byte[] src, int offset, int length) {
        if (length > thumbnailSumLength - thumbnailNowLength) {
            return false;
        }
        int needed = thumbnailNowLength + length;
        if (needed > thumbnailBuffer.length) {
            long grown = Math.max((long) thumbnailBuffer.length * 2, (long) needed);
            thumbnailBuffer = Arrays.copyOf(thumbnailBuffer, (int) Math.min((long) thumbnailSumLength, grown));
        }
        System.arraycopy(src, offset, thumbnailBuffer, thumbnailNowLength, length);
        thumbnailNowLength = needed;
        return true;
    }

    /**
     * Returns the assembler to IDLE; it is called on errors, completion, stalls and release.
     */
    private void resetThumbnailParam() {
        thumbnailBuffer = null;
        thumbnailNowLength = 0;
        thumbnailSumLength = 0;
        downloadThumbnailState.set(DOWNLOAD_IDLE);
    }

    /**
     * Decodes the assembled bytes, re-encodes them as JPEG at quality 40 into the cache file named
     * after the thumbnail path, and then reports the entry the same way downloadFirstThumbnail
     * reports cached ones.
     */
    private void saveThumbnail(byte[] thumbnail) {
        if (mFilenameList == null || thumbnail == null) {
            return;
        }
        if (mFilenameList.get(mFilenameIndex) == null) {
            return;
        }
        String name = mFilenameList.get(mFilenameIndex).getThm().split("/")[1];
        File file = new File(getFileDirectory(), name);
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AlbumBean albumBean = new AlbumBean();
        albumBean.setFtpName(name);
        albumBean.setThumbnail(file);
        String time = name.split("\\.")[0].substring(0, 15);
        albumBean.setTitleTime(time);
        String viewName = mFilenameList.get(mFilenameIndex).getSrc().split("/")[1];
        File viewFile = new File(Setting.savePath, viewName);
        if (viewFile.exists()) {
            albumBean.setDownload(true);
            albumBean.setFile(viewFile);
        } else {
            albumBean.setDownload(false);
        }
        onLoad(albumBean);
    }

    /**
     * Sends the delete using the entry's getThm_b value, then removes the entry from the local
     * list, which shifts later indices down by one; cached and downloaded local files are not
     * touched here. An out-of-range index is caught and logged.
     */
    public void deleteFile(int index) {
        try {
            UsbWriteCommands.deleteRemoteMedia(mFilenameList.get(index).getThm_b());
            mFilenameList.remove(index);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Needs the executor and the list from an earlier listing. The state becomes START before the
     * request, so the first header is accepted and chunks are routed to the new queue that the
     * submitted worker drains.
     */
    public void downloadSourceFile(int index) {
        downloadFileType = FILE_SOURCE;
        downloadSourceState.set(DOWNLOAD_START);
        sourceDownloadIndex = index;
        downloadSourceQueue = new LinkedBlockingQueue<>();
        onRequestDownloadSourceFile(mFilenameList.get(index));
        mExecutorService.submit(downloadSourceFileTask);
    }

    protected abstract void onRequestDownloadSourceFile(Names names);

    /**
     * A new queue is created for each download; onReceiveAlbumData fills it and
     * downloadSourceFileTask drains it.
     */
    protected LinkedBlockingQueue<byte[]> downloadSourceQueue;

    private final Runnable downloadSourceFileTask = new Runnable() {
        @Override
        public void run() {
            // Loops on a non-blocking poll while the state is START or PROGRESS, and exits once
            // closeDownloadSource or release sets it to IDLE; any chunks still queued at that
            // point are dropped.
            while (downloadSourceState.get() > DOWNLOAD_IDLE) {
                final byte[] data = downloadSourceQueue.poll();
                if (data == null) {
                    continue;
                }
                onReceiveSourceFileData(data);
            }
        }
    };

    /**
     * Synchronized on the instance, like the close task, so a stream cannot be closed in the
     * middle of a write.
     */
    private synchronized void onReceiveSourceFileData(byte[] data) {
        try {
            int bufLength = data.length;

            byte[] buff = new byte[bufLength];
            System.arraycopy(data, 0, buff, 0, data.length);

            if (data.length >= 6
                    && buff[0] == (byte) 0xFF
                    && buff[1] == (byte) 0xFF
                    && downloadSourceState.compareAndSet(DOWNLOAD_START, DOWNLOAD_PROGRESS)) {
                byte[] msgLengthByte = new byte[4];
                msgLengthByte[0] = buff[2];
                msgLengthByte[1] = buff[3];
                msgLengthByte[2] = buff[4];
                msgLengthByte[3] = buff[5];
                sourceSumLength = ObjectUtils.bytesToInt2(msgLengthByte);
                // Header bytes are not counted; for example, a 4102-byte header packet counts
                // 4096.
                sourceNowLength = bufLength - 6;
                String filename = mFilenameList.get(sourceDownloadIndex).getSrc().split("/")[1];
                mSaveSourceFile = new File(Setting.savePath, filename);
                // The target file is created or truncated when the header arrives;
                // isDownloadingSourceFile and release depend on this file being set.
                mSourceOutputStream = new FileOutputStream(mSaveSourceFile);
                mSourceBufferedStream = new BufferedOutputStream(mSourceOutputStream);
                if (data.length > 6) {
                    byte[] temp = new byte[sourceNowLength];
                    System.arraycopy(buff, 6, temp, 0, sourceNowLength);
                    mSourceBufferedStream.write(temp);
                    mSourceBufferedStream.flush();
                }
            } else if (mSourceBufferedStream != null && downloadSourceState.get() == DOWNLOAD_PROGRESS) {
                mSourceBufferedStream.write(buff);
                mSourceBufferedStream.flush();
                sourceNowLength += bufLength;
            } else {
                closeDownloadSource();
                LogUtils.e("数据异常");
                return;
            }

            // Progress is the percentage of bytes received; for example, 4096 of 16384 gives 25.
            onProgress((int) (((float) sourceNowLength / sourceSumLength) * 100));

            // Only an exact byte match completes the download; mSaveSourceFile stays set after the
            // close so onSuccess can report it.
            if (sourceNowLength == sourceSumLength) {
                LogUtils.d("下载成功", mSaveSourceFile.getPath());
                closeDownloadSource();
                onSuccess(mSaveSourceFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getInstance().addExceptionLog(e);
            LogUtils.e("数据异常");
            closeDownloadSource();
            onFail();
        }
    }

    /**
     * Acts only on a download in PROGRESS. The counters reset at once, while the streams are
     * closed on the executor under the instance lock, so the close waits for any write already
     * running. Setting IDLE also ends the worker loop.
     */
    public void closeDownloadSource() {
        if (downloadSourceState.compareAndSet(DOWNLOAD_PROGRESS, DOWNLOAD_IDLE)) {
            sourceNowLength = 0;
            sourceSumLength = 0;
            mExecutorService.submit(closeDownloadSourceTask);
        }
    }

    /**
     * Every write is followed by a flush, so closing the file stream before its buffered wrapper
     * leaves no unwritten bytes.
     */
    private final Runnable closeDownloadSourceTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (UsbAlbum.this) {
                    if (mSourceOutputStream != null) {
                        mSourceOutputStream.close();
                        mSourceOutputStream = null;
                    }
                    if (mSourceBufferedStream != null) {
                        mSourceBufferedStream.close();
                        mSourceBufferedStream = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A subdirectory of the app's external cache directory, named by the subclass; mkdir creates
     * only the last level, and its result is logged.
     */
    private File getFileDirectory() {
        File dir = new File(BaseApplication.getInstance().getExternalCacheDir(), getDirectoryName());
        if (!dir.exists()) {
            LogUtils.i(dir.mkdir());
        }
        return dir;
    }

    /**
     * File.delete removes only files and empty directories, so nested content stays.
     */
    protected void deleteTempFile() {
        File dir = new File(BaseApplication.getInstance().getExternalCacheDir(), getDirectoryName());
        if (!dir.exists() || dir.listFiles() == null) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    protected abstract AlbumTag getTag();

    protected abstract String getDirectoryName();

    public void setOnUsbRefreshListener(OnUsbRefreshListener onUsbRefreshListener) {
        this.onUsbRefreshListener = onUsbRefreshListener;
    }

    public void setOnUsbDownloadListener(OnUsbDownloadListener onUsbDownloadListener) {
        this.onUsbDownloadListener = onUsbDownloadListener;
    }

    /**
     * The field is read once, so the listener checked here is the same one the posted lambda
     * calls.
     */
    private void onLoad(AlbumBean albumBean) {
        OnUsbRefreshListener listener = onUsbRefreshListener;
        if (listener == null) {
            return;
        }
        mUiHandler.post(() -> listener.onLoad(albumBean));
    }

    private void onComplete() {
        OnUsbRefreshListener listener = onUsbRefreshListener;
        if (listener == null) {
            return;
        }
        mUiHandler.post(() -> listener.onComplete());
    }

    private void onThmNull() {
        OnUsbRefreshListener listener = onUsbRefreshListener;
        if (listener == null) {
            return;
        }
        mUiHandler.post(() -> listener.onThmNull());
    }

    /**
     * Posted to the main thread; onReceiveSourceFileData computes the value from the byte counts.
     */
    protected void onProgress(int progress) {
        if (onUsbDownloadListener == null) {
            return;
        }
        mUiHandler.post(() -> onUsbDownloadListener.onProgress(progress));
    }

    protected void onSuccess(File file) {
        if (onUsbDownloadListener == null) {
            return;
        }
        mUiHandler.post(() -> onUsbDownloadListener.onSuccess(file));
    }

    protected void onFail() {
        if (onUsbDownloadListener == null) {
            return;
        }
        mUiHandler.post(() -> onUsbDownloadListener.onFail());
    }
}
