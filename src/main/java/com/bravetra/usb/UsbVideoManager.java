/*
 * Fetches a remote device's video listing and thumbnails over USB and downloads selected videos to
 * local storage, as one shared instance driven by incoming album packets. readRemoteVideos sends
 * the listing request. Length-14 packets then build up as hex in a buffer, and the readVideo
 * runnable resends the request until text arrives. downloadOneThm then parses that text into
 * thumbnail/video pairs and requests missing thumbnails one at a time. Length-15 packets carry
 * file data framed by a 0xFF 0xFF header with a four-byte total; isDownload, set by downloadVideo,
 * sends them either to thumbnail assembly or to the video file stream. Results reach the listeners
 * on the main thread, while timers run on watchHandler.
 */
package com.bravetra.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.listener.OnUsbDownloadListener;
import com.bravetra.listener.OnUsbRefreshListener;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.listeners.OnUsbAlbumListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.AlbumTag;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class UsbVideoManager implements OnUsbAlbumListener {
    private static UsbVideoManager mInstance;
    private OnUsbRefreshListener onUsbRefreshListener;
    private OnUsbDownloadListener onUsbDownloadListener;

    /**
     * Creates the shared instance on the first call; its watchHandler binds to the Looper of the
     * calling thread, so that first call must come from a thread with a Looper.
     */
    public static UsbVideoManager getInstance() {
        if (mInstance == null)
            mInstance = new UsbVideoManager();
        return mInstance;
    }

    //读取视频名称
    private List<Names> mVideoList;
    /**
     * Hex text of every length-14 packet since the last readRemoteVideos; it is null until that
     * method first runs, so listing packets must not arrive before it.
     */
    private StringBuffer mVideoBuffer;
    private int mVideoCurNum;// 当前正在读取缩略图（视频文件名称）的序号
    private int mVideoSum; //文件总数
    /**
     * Routes length-15 packets: true sends them to the video file, false to thumbnail assembly.
     * Set by downloadVideo; cleared by readRemoteVideos and when a download ends or finds no open
     * stream.
     */
    private boolean isDownload = false;
    /**
     * True from the first length-15 packet until closeThm or resetVideo; isDownloadFile() exposes
     * it so callers can tell a transfer is in progress.
     */
    private boolean isDownloadFile = false;

    /**
     * Position in mVideoList of the video being downloaded; -1 before any downloadVideo call.
     */
    private int downloadIndex = -1;

    //下载中的进度百分比
    private int downloadProgress = 0;
    //标记是不是第一次接收源文件
    private boolean isDownloadFirst = false;

    private FileOutputStream outStream = null;
    private BufferedOutputStream bufferedStream = null;
    private File saveFile = null;

    @Override
    public void onReceiveAlbumData(AlbumTag tag, byte[] data, int length) {

        // Dispatches on the length argument rather than data.length; other lengths are ignored.
        switch (length) {
            case 14:
                String s = ObjectUtils.bytesToHexString(data);
                LogManager.getInstance().addLog("USB相册视频名称 = " + s);
                // Appended as hex, so downloadOneThm later splits and decodes this text as hex.
                mVideoBuffer.append(s);
                break;
            case 15:
                isDownloadFile = true;
                // isDownload must already be set before the first packet arrives, or the file data
                // is treated as a thumbnail.
                if (isDownload) {
                    downloadSourceFile(data);
                } else {
                    downloadRemoteThm(data);
                }
                break;
        }
    }

    /**
     * Empty checks so far in the current listing cycle; reset by readRemoteVideos.
     */
    private int recount = 0;
    private Runnable readVideo = new Runnable() {

        @Override
        public void run() {
            // Example: the first check runs 6000 ms after the request, and each empty check
            // resends and waits 3000 ms. recount reaches 6 after six resends, and the seventh
            // empty check, about 24000 ms after the request, gives up and reports onThmNull.
            if (mVideoBuffer.toString().equals("")) {

                recount++;
                if (recount > 6) {
                    watchHandler.removeCallbacks(this);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (onUsbRefreshListener != null)
                                onUsbRefreshListener.onThmNull();
                        }
                    });
                    LogUtils.d("获取USB视频名称为空 18000ms后关闭重发");
                    LogManager.getInstance().addLog("USB远程视频照片获取为空 18000ms后关闭重发 ");
                } else {
                    UsbWriteCommands.readRemoteVideo();
                    watchHandler.postDelayed(this, 3000);
                    LogUtils.d("获取USB视频名称为空 重发 recount = " + recount);
                    LogManager.getInstance().addLog("USB远程视频照片获取为空 重发 recount = " + recount);
                }


            } else {
                // Any buffered text, even a partial listing, ends polling; parsing uses whatever
                // has arrived by this check.
                watchHandler.removeCallbacks(this);
                downloadOneThm();
            }
        }
    };

    /**
     * Starts a listing cycle: resets the retry count and buffer, clears isDownload so data packets
     * go to thumbnails, and schedules the first check.
     */
    public void readRemoteVideos() {
        LogManager.getInstance().addLog("发送usb视频名称请求");
        recount = 0;
        isDownload = false;
        mVideoBuffer = new StringBuffer();
        UsbWriteCommands.readRemoteVideo();
        watchHandler.postDelayed(readVideo, 6000);
    }

    /**
     * Sends the delete using the stored video-name bytes, then drops the entry, shifting later
     * positions down by one; callers' indices must follow that shift.
     */
    public void deleteVideo(int position) {
        UsbWriteCommands.deleteRemoteMedia(mVideoList.get(position).getSrc_b());
        mVideoList.remove(position);
    }

    /**
     * Sets isDownload before the request so that the file packets which follow go to
     * downloadSourceFile.
     */
    public void downloadVideo(int position) {
        downloadIndex = position;
        isDownload = true;
        Names names = mVideoList.get(position);
        LogUtils.d("发送下载名称", names.getSrc());
        UsbWriteCommands.downloadRemoteVideo(names.getSrc_b());
    }

    /**
     * mVideoCurNum as seen by the previous stall check.
     */
    private int lastVideoCurNum;

    /**
     * Stall watchdog: every 2000 ms, if the thumbnail index has not moved since the last run, it
     * discards partial data and re-requests the current thumbnail. It reschedules itself while
     * mVideoCurNum < mVideoSum; after the last thumbnail it must be removed explicitly, because
     * the index stays at mVideoSum - 1.
     */
    private final Runnable checkDownloadThm = new Runnable() {
        @Override
        public void run() {
            if (lastVideoCurNum == mVideoCurNum) {
                closeThm();
                Names names = mVideoList.get(mVideoCurNum);
                LogUtils.d("卡住重新获取", names.getThm());
                UsbWriteCommands.downloadRemoteVideo(names.getThm_b());
            }
            lastVideoCurNum = mVideoCurNum;
            if (mVideoCurNum < mVideoSum) {
                watchHandler.removeCallbacks(checkDownloadThm);
                watchHandler.postDelayed(checkDownloadThm, 2000);
            }
        }
    };

    /**
     * Parses the hex buffer into entries, then walks them in order. Cached thumbnails are reported
     * straight away; at the first missing one the request is sent and the loop stops, leaving
     * downloadRemoteThm to advance through the later entries, cached or not.
     */
    private void downloadOneThm() {
        String string = mVideoBuffer.toString();
        mVideoList = new ArrayList<Names>();
        // Splits on the hex token "0d0a"; String.split drops trailing empty pieces.
        String[] strings = string.split("0d0a");
        List<String> list = new ArrayList<>(Arrays.asList(strings));
        List<String> list1 = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            String s = ObjectUtils.hexToString(list.get(i));

            // Names lacking "video" get the hex of "video/" prepended, so they gain the slash that
            // split("/")[1] relies on later.
            if (!s.contains("video")) {
                String s1 = ObjectUtils.bytesToHexString("video/".getBytes());
                list1.add(s1 + list.get(i));
            } else {
                list1.add(list.get(i));
            }
        }

        for (int i = 0; i < list1.size(); i++) {
            String s = ObjectUtils.hexToString(list1.get(i));

            // Only names containing .thm become entries, so the list size is the thumbnail count.
            if (s.contains(".thm")) {
                byte[] bytes = ObjectUtils.hexStringToByte(list1.get(i));
                Names names = new Names("", s, null, bytes);
                mVideoList.add(names);
                LogUtils.i("视频缩略图", s, ObjectUtils.bytesToHexString(bytes));
            }
        }

        for (int i = 0; i < list1.size(); i++) {
            String s = ObjectUtils.hexToString(list1.get(i));
            byte[] bytes = ObjectUtils.hexStringToByte(list1.get(i));

            if (s.contains(".mp4") || s.contains(".MP4")) {
                // Example: "video/ABC.mp4" gives the prefix "video/ABC", which attaches this video
                // to each thumbnail whose name contains it, such as "video/ABC.thm".
                String[] split = s.split("\\.");
                for (int j = 0; j < mVideoList.size(); j++) {
                    if (mVideoList.get(j).getThm().contains(split[0])) {
                        mVideoList.get(j).setSrc(s);
                        mVideoList.get(j).setSrc_b(bytes);
                    }
                }
            }
        }

        mVideoSum = mVideoList.size();
        mVideoCurNum = 0;
        if (mVideoSum != 0) {
            for (int j = 0; j < mVideoList.size(); j++) {
                // Thumbnail file name after the slash; whether a cache file of that name exists
                // decides if a request is needed.
                String s1 = mVideoList.get(j).getThm().split("/")[1];
                File video = new File(getVideoDirectory(), s1);
                // Set before the check, so the watchdog and downloadRemoteThm see the index of the
                // entry being requested.
                mVideoCurNum = j;
                if (!video.exists()) {
                    UsbWriteCommands.downloadRemoteVideo(mVideoList.get(j).getThm_b());
                    watchHandler.removeCallbacks(checkDownloadThm);
                    watchHandler.postDelayed(checkDownloadThm, 4000);
                    break;
                } else {

                    final AlbumBean albumBean = new AlbumBean();
                    albumBean.setFtpName(s1);
                    albumBean.setThumbnail(video);
                    // The part before the first dot must be at least 15 characters long; its first
                    // 15 characters become the title time.
                    albumBean.setTitleTime(s1.split("\\.")[0].substring(0, 15));

                    String[] srcParts = mVideoList.get(mVideoCurNum).getSrc().split("/");
                    // A source name without a slash yields no local file, and the entry is marked
                    // not downloaded.
                    File videoFile = srcParts.length > 1 ? new File(Setting.savePath, srcParts[1]) : null;
                    if (videoFile != null && videoFile.exists()) {
                        albumBean.setDownload(true);
                        albumBean.setFile(videoFile);
                    } else {
                        albumBean.setDownload(false);
                    }

                    if (onUsbRefreshListener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (onUsbRefreshListener != null)
                                    onUsbRefreshListener.onLoad(albumBean);
                            }
                        });
                    }

                    // If the last entry is already cached, no request is pending, so completion is
                    // reported here.
                    if (mVideoCurNum == (mVideoSum - 1)) {
                        if (onUsbRefreshListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onUsbRefreshListener != null)
                                        onUsbRefreshListener.onComplete();
                                }
                            });
                        }
                    }
                }
            }
        } else {

            // An empty listing still reports onComplete.
            if (onUsbRefreshListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onUsbRefreshListener != null)
                            onUsbRefreshListener.onComplete();
                    }
                });
            }

        }
    }


    /**
     * Expected thumbnail byte count from the header, bytes received so far, and the buffer they
     * fill; closeThm resets all three.
     */
    private int sumLength;
    private int nowLength;
    private byte[] imageByte;

    /**
     * Assembles one thumbnail from framed packets. A packet of at least six bytes starting with
     * 0xFF 0xFF is a header: bytes 2-5 give the total, and the bytes from offset 6 start the
     * image. Example: a total of 1000 and a 506-byte header packet copy 500 bytes; a following
     * 500-byte packet brings nowLength to 1000, which saves the image and requests the next
     * thumbnail.
     */
    private void downloadRemoteThm(byte[] src) {

        int length = src.length;
        byte[] temp = new byte[length];
        System.arraycopy(src, 0, temp, 0, src.length);
        if (src.length >= 6 && temp[0] == (byte) 0xFF && temp[1] == (byte) 0xFF) {
            byte[] bytes = new byte[4];
            bytes[0] = temp[2];
            bytes[1] = temp[3];
            bytes[2] = temp[4];
            bytes[3] = temp[5];
            sumLength = ObjectUtils.bytesToInt2(bytes);
            // Rejects a negative total, or a header whose payload already exceeds it, and drops
            // the partial thumbnail.
            if (sumLength < 0 || length - 6 > sumLength) {
                closeThm();
                LogUtils.d("数据异常");
                return;
            }
            imageByte = new byte[sumLength];
            if (src.length > 6) {
                System.arraycopy(temp, 6, imageByte, 0, length - 6);
                nowLength = length - 6;
            }
        } else {
            // A continuation packet is copied only when a header has started a buffer with room
            // for it; otherwise the partial thumbnail is discarded and left for the stall check to
            // re-request.
            if (imageByte != null && nowLength >= 0 && nowLength <= imageByte.length - length) {
                System.arraycopy(temp, 0, imageByte, nowLength, length);
                nowLength += length;
            } else {
                closeThm();
                LogUtils.d("数据异常");
            }
        }

        if (imageByte != null && nowLength == sumLength) {
            saveThm(imageByte);
            closeThm();
            // Advances and requests the next entry even if its thumbnail is already cached.
            if (mVideoCurNum < (mVideoSum - 1)) {
                mVideoCurNum++;
                UsbWriteCommands.downloadRemoteVideo(mVideoList.get(mVideoCurNum).getThm_b());
            } else if (mVideoCurNum == (mVideoSum - 1)) {
                watchHandler.removeCallbacks(checkDownloadThm);
                if (onUsbRefreshListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (onUsbRefreshListener != null)
                                onUsbRefreshListener.onComplete();
                        }
                    });
                }
            }
        }


    }

    //下载中的长度
    private int nowLengthVideo;
    /**
     * Total video size read from the download header.
     */
    private int sumLengthVideo;

    //当收到一包数据
    private void downloadSourceFile(byte[] src) {

        // Writes one packet of the video being downloaded. The first 0xFF 0xFF packet after a
        // reset is the header: it sets the total, opens the output file named after the entry's
        // source name, and writes the bytes from offset 6. isDownloadFirst makes each later packet
        // plain data, even if it starts with 0xFF 0xFF.
        int length = src.length;
        final byte[] temp = new byte[length];
        System.arraycopy(src, 0, temp, 0, src.length);
        if (src.length >= 6 && temp[0] == (byte) 0xFF && temp[1] == (byte) 0xFF && !isDownloadFirst) {
            isDownloadFirst = true;
            byte[] bytes = new byte[4];
            bytes[0] = temp[2];
            bytes[1] = temp[3];
            bytes[2] = temp[4];
            bytes[3] = temp[5];
            sumLengthVideo = ObjectUtils.bytesToInt2(bytes);
            nowLengthVideo = length - 6;
            downloadProgress = 0;

            // Takes the name after the slash of the entry chosen by downloadVideo; the file of
            // that name under Setting.savePath is overwritten.
            String s2 = mVideoList.get(downloadIndex).getSrc().split("/")[1];
            saveFile = new File(Setting.savePath, s2);

            try {
                outStream = new FileOutputStream(saveFile);
                bufferedStream = new BufferedOutputStream(outStream);
                if (src.length > 6) {
                    byte[] bufferByte = new byte[nowLengthVideo];
                    System.arraycopy(temp, 6, bufferByte, 0, nowLengthVideo);
                    bufferedStream.write(bufferByte);
                    bufferedStream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                resetVideo();
                LogUtils.e("数据异常");
                if (onUsbDownloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onUsbDownloadListener.onFail();
                        }
                    });
                }
                return;
            }
        } else {
            // A data packet with no open stream means no header was seen, so the download is
            // abandoned and onFail reported.
            if (bufferedStream != null) {
                try {
                    bufferedStream.write(temp);
                    bufferedStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    resetVideo();
                    LogUtils.e("数据异常");
                    if (onUsbDownloadListener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onUsbDownloadListener.onFail();
                            }
                        });
                    }
                    return;
                }
                nowLengthVideo += length;
            } else {
                isDownload = false;
                resetVideo();
                LogUtils.e("数据异常");
                if (onUsbDownloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onUsbDownloadListener.onFail();
                        }
                    });
                }
                return;
            }
        }

        // Example: 250 of 1000 bytes gives 25; the float cast keeps integer division from yielding
        // 0.
        downloadProgress = (int) (((float) nowLengthVideo / sumLengthVideo) * 100);
        if (onUsbDownloadListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onProgress(downloadProgress);
                }
            });
        }

        // Completion needs an exact byte match. resetVideo closes the streams before onSuccess,
        // while saveFile keeps the path for getDownloadFile.
        if (nowLengthVideo == sumLengthVideo) {
            LogUtils.d("下载视频成功", saveFile.getPath());
            isDownload = false;
            resetVideo();
            if (onUsbDownloadListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onUsbDownloadListener.onSuccess(saveFile);
                    }
                });
            }
        }


    }

    /**
     * Discards any partial thumbnail, so the next packet must be a header.
     */
    private void closeThm() {
        imageByte = null;
        nowLength = 0;
        sumLength = 0;
        isDownloadFile = false;
    }

    /**
     * Closes the file streams and clears the counters and isDownloadFirst, so the next download's
     * header packet is parsed again; saveFile is kept.
     */
    private void resetVideo() {
        if (outStream != null) {
            try {
                outStream.close();
                outStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bufferedStream != null) {
            try {
                bufferedStream.close();
                bufferedStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloadProgress = 0;
        nowLengthVideo = 0;
        sumLengthVideo = 0;
        isDownloadFirst = false;
        isDownloadFile = false;
    }

    //保存缩略图
    private void saveThm(byte[] src) {
        // Decodes the assembled bytes and re-encodes them as JPEG at quality 70 into the cache
        // file named after the current thumbnail. If decoding fails, nothing is written, yet an
        // entry pointing at that path is still reported.
        Bitmap mBitmap;
        String s1 = mVideoList.get(mVideoCurNum).getThm().split("/")[1];

        File video = new File(getVideoDirectory(), s1);
        mBitmap = BitmapFactory.decodeByteArray(src, 0, src.length);
        if (mBitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(video);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
                mBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final AlbumBean albumBean = new AlbumBean();
        albumBean.setFtpName(s1);
        albumBean.setThumbnail(video);
        albumBean.setTitleTime(s1.split("\\.")[0].substring(0, 15));

        // Requires the entry's source name to contain a slash.
        String s2 = mVideoList.get(mVideoCurNum).getSrc().split("/")[1];
        File videoFile = new File(Setting.savePath, s2);
        if (videoFile.exists()) {
            albumBean.setDownload(true);
            albumBean.setFile(videoFile);
        } else {
            albumBean.setDownload(false);
        }

        closeThm();
        if (onUsbRefreshListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onUsbRefreshListener != null)
                        onUsbRefreshListener.onLoad(albumBean);
                }
            });
        }
    }


    private void saveSourceFile(byte[] src) {
        String s2 = mVideoList.get(downloadIndex).getSrc().split("/")[1];
        final File saveFile = new File(Setting.savePath, s2);

        FileOutputStream outStream = null;
        BufferedOutputStream bufferedStream = null;
        try {
            outStream = new FileOutputStream(saveFile);
            bufferedStream = new BufferedOutputStream(outStream);
            bufferedStream.write(src);
            bufferedStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            resetVideo();
        }

        if (onUsbDownloadListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onSuccess(saveFile);
                }
            });
        }
    }

    /**
     * Built with the Looper of the thread that creates the instance; all retry and stall timers
     * run there.
     */
    private Handler watchHandler = new Handler();

    /**
     * 获取视频缩略图缓存目录
     */
    private File getVideoDirectory() {
        // Thumbnail cache under the app's external cache directory; it is created with mkdir when
        // absent, and the result is logged.
        File file = new File(BaseApplication.getInstance().getExternalCacheDir(), "video");
        if (!file.exists()) {
            LogUtils.i(file.mkdir());
        }
        return file;
    }

    /**
     * 删除缓存文件夹中的图片文件
     */
    private void deleteTempPicture() {
        File file = new File(BaseApplication.getInstance().getExternalCacheDir(), "video");
        if (file.exists()) {
            if (file.listFiles() != null) {
                File[] thmFiles = file.listFiles();
                for (File thmFile : thmFiles) {
                    thmFile.delete();
                }
            }
        }
    }

    /**
     * Tells callers whether data packets are currently being received.
     */
    public boolean isDownloadFile() {
        return isDownloadFile;
    }

    /**
     * Path of the latest video download, kept after it finishes or fails.
     */
    public File getDownloadFile() {
        return saveFile;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Listeners are read only when the main-thread runnables run. Refresh callbacks recheck for
     * null there, so clearing this listener suppresses pending ones.
     */
    public void setOnUsbRefreshListener(OnUsbRefreshListener onUsbRefreshListener) {
        this.onUsbRefreshListener = onUsbRefreshListener;
    }

    public void setOnUsbDownloadListener(OnUsbDownloadListener onUsbDownloadListener) {
        this.onUsbDownloadListener = onUsbDownloadListener;
    }
}
