/*
 * Runs a photo album over USB as a shared singleton listener. readRemotePictures asks for picture
 * names. onReceiveAlbumData collects name replies (cmd 11) as hex in mPhotoBuffer and hands file
 * packets (cmd 12) to the thumbnail or original assembler chosen by isDownload. The readPictures
 * task on watchHandler resends the request a limited number of times until names arrive;
 * downloadOneThm then builds mPhotoList and fetches uncached thumbnails one by one, while
 * checkDownloadThm re-requests a thumbnail whose index stops moving. Both assemblers share one
 * buffer, and results reach listeners through tasks posted to the main looper.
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
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.listeners.OnUsbAlbumListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.AlbumTag;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * usb相册照片管理
 */
@Deprecated
public class UsbPhotoManager implements OnUsbAlbumListener {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UsbPhotoManager mInstance;

    private OnUsbRefreshListener onUsbRefreshListener;

    /**
     * Routes cmd 12 packets: true sends them to downloadSourceFile. downloadImage sets it;
     * readRemotePictures and the end or failure of an original download clear it.
     */
    private boolean isDownload = false;//下载原图
    /**
     * Set by any file packet and cleared only by closeThm, so it stays true from the first packet
     * until a transfer completes or is dropped.
     */
    private boolean isDownloadFile = false;//正在下载文件（原图、缩略图）

    /**
     * Rebuilt on each downloadOneThm run; the positions passed to deletePhoto and downloadImage
     * index into it.
     */
    private List<Names> mPhotoList;//照片列表（包括缩略图和原图地址）,原图路径中以jpg为后缀
    /**
     * Created by readRemotePictures, which therefore has to run before the first cmd 11 reply is
     * appended.
     */
    private StringBuffer mPhotoBuffer;//收到的信息之和
    private int mPhotoSum;//照片总数
    /**
     * Index of the thumbnail currently requested. checkDownloadThm watches it for progress, and
     * saveThm names its file from it.
     */
    private int mPhotoCurNum;//照片当前处理到第几个


    public static UsbPhotoManager getInstance() {
        if (mInstance == null) {
            mInstance = new UsbPhotoManager();
        }
        return mInstance;
    }

    @Override
    public void onReceiveAlbumData(AlbumTag albumTag, byte[] data, int cmd) {
        switch (cmd) {
            // Name replies are only appended here. They are parsed as one string later, when
            // readPictures finds the buffer non-empty.
            case 11://照片名称
                String s = ObjectUtils.bytesToHexString(data);
                LogManager.getInstance().addLog("USB相册照片名称 = " + s);
                mPhotoBuffer.append(s);
                break;
            case 12://文件数据
                isDownloadFile = true;
                if (isDownload) {
                    //原图下载
                    downloadSourceFile(data);
                } else {
                    //缩略图下载
                    downloadRemoteThm(data);
                }
                break;
        }
    }

    /**
     * 请求远程照片名称
     */
    public void readRemotePictures() {

        LogManager.getInstance().addLog("发送usb照片名称请求");
        // Resets the retry count, sends later file packets to the thumbnail path, and drops names
        // from any earlier reply before the new request goes out.
        recount = 0;
        isDownload = false;
        mPhotoBuffer = new StringBuffer();
        UsbWriteCommands.readRemotePictures();
        // Removing a pending check first keeps a single readPictures run queued; the first check
        // comes 6000 ms after the request.
        watchHandler.removeCallbacks(readPictures);
        watchHandler.postDelayed(readPictures, 6000);
    }


    public void deletePhoto(int position) {
        // The delete command gets the thumbnail name bytes. The entry is then removed locally, so
        // later positions shift down by one, and position has to be a valid index of mPhotoList.
        UsbWriteCommands.deleteRemoteMedia(mPhotoList.get(position).getThm_b()); //删除文件
        mPhotoList.remove(position);
    }

    private int downloadIndex = -1;

    /**
     * 下载原图
     *
     * @param who 相册中的位置
     */
    public void downloadImage(int who) {
        // downloadIndex is kept because saveSourceFile names the saved file from it once all
        // packets arrive. isDownload sends those packets to downloadSourceFile.
        downloadIndex = who;
        isDownload = true;
        UsbWriteCommands.downloadRemotePictures(mPhotoList.get(who).getSrc_b());
    }

    private int recount = 0;//发送次数太多，就是没获得照片名称，也不再发送
    /**
     * Each empty check raises recount. Checks 1 to 6 resend the request and look again after 3000
     * ms, and the seventh empty check (recount 7) stops and posts onThmNull. Once the buffer holds
     * any text, the task parses it and does not repost itself.
     */
    private Runnable readPictures = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(mPhotoBuffer.toString())) {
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
                    LogUtils.d("获取USB照片名称为空 18000ms后关闭重发");
                    LogManager.getInstance().addLog("USB远程相册照片获取为空 18000ms后关闭重发");
                } else {
                    UsbWriteCommands.readRemotePictures();
                    watchHandler.postDelayed(this, 3000);
                    LogUtils.d("获取USB照片名称为空 重发 recount = " + recount);
                    LogManager.getInstance().addLog("获取USB照片名称为空 重发 recount = " + recount);
                }
            } else {
                downloadOneThm();
            }
        }
    };

    /**
     * 单独下载缩略图
     */
    private boolean downloadOneThm() {
        // Parses the buffered names with the same rules as UsbAlbumPhoto.onFilenameSortOut, then
        // walks the entries; every call returns true.
        String msg = mPhotoBuffer.toString();

        // The list is replaced rather than cleared, so positions from an earlier list no longer
        // apply.
        mPhotoList = new ArrayList<>();

        List<String> split = new ArrayList<>(Arrays.asList(msg.split("0d0a")));
        List<String> newData = new ArrayList<>();

        for (int i = 0; i < split.size(); i++) {
            String name = ObjectUtils.hexToString(split.get(i));
            newData.add(name.contains("picture") ? (split.get(i)) : (ObjectUtils.bytesToHexString("picture/".getBytes()) + split.get(i)));
        }


        int type = 0;//0缩略图 1原图

        for (int i = 0; i < newData.size(); i++) {
            String name = ObjectUtils.hexToString(newData.get(i));
            if (name.contains(".jpg") || name.contains(".JPG")) {
                type = 1;
            }
            if (name.contains(".thm")) {
                type = 0;
                break;
            }
        }
        LogManager.getInstance().addLog("远程相册照片类型 = " + type);
        for (int i = 0; i < newData.size(); i++) {
            String name = ObjectUtils.hexToString(newData.get(i));
            if (name.contains(".thm") && type == 0) {
                byte[] bytes = ObjectUtils.hexStringToByte(newData.get(i));
                String j = name.replace(".thm", ".jpg");
                byte[] j_b = (j).getBytes();
                mPhotoList.add(new Names(j, name, j_b, bytes));
            } else if ((name.contains(".jpg") || name.contains(".JPG")) && type != 0) {
                byte[] bytes = ObjectUtils.hexStringToByte(newData.get(i));
                mPhotoList.add(new Names(name, name, bytes, bytes));
            }

        }

        mPhotoSum = mPhotoList.size();
        mPhotoCurNum = 0;

        // Cached thumbnails are reported at once. At the first missing one, the walk requests it,
        // arms the 4000 ms stall check and stops. downloadRemoteThm then requests each later entry
        // in order, whether cached or not. Example: with A cached and B and C missing, A is
        // reported, mPhotoCurNum becomes 1 and B is requested; C follows once B is saved.
        if (mPhotoSum != 0) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                // Takes the part after the first "/", so "picture/x.thm" gives "x.thm".
                String mThmName = mPhotoList.get(i).getThm().split("/")[1];
                File file = new File(getPictureDirectory(), mThmName);
                if (!file.exists()) {
                    mPhotoCurNum = i;
                    UsbWriteCommands.downloadRemotePictures(mPhotoList.get(i).getThm_b());
                    watchHandler.removeCallbacks(checkDownloadThm);
                    watchHandler.postDelayed(checkDownloadThm, 4000);
                    break;
                } else {
                    mPhotoCurNum = i;

                    final AlbumBean albumBean = new AlbumBean();
                    albumBean.setFtpName(mThmName);
                    albumBean.setThumbnail(file);
                    // The title time is the first 15 characters of the name before its first dot;
                    // a shorter base name throws StringIndexOutOfBoundsException.
                    albumBean.setTitleTime(mThmName.split("\\.")[0].substring(0, 15));

                    String srcName = mPhotoList.get(mPhotoCurNum).getSrc().split("/")[1];
                    File fileToSave = new File(Setting.savePath, srcName);

                    //设置下载的状态（缓存中查看是否存在原图）
                    if (fileToSave.exists()) {
                        albumBean.setDownload(true);
                        albumBean.setFile(fileToSave);
                    } else {
                        albumBean.setDownload(false);
                    }

                    if (onUsbRefreshListener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is checked again inside the task because it may be
                                // replaced or cleared before the main looper runs it.
                                if (onUsbRefreshListener != null)
                                    onUsbRefreshListener.onLoad(albumBean);
                            }
                        });
                    }

                    // When every entry is already cached, onComplete is posted on reaching the
                    // last index.
                    if (mPhotoCurNum == mPhotoSum - 1) {
                        if (onUsbRefreshListener != null)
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
        } else {//没有文件
            // An empty list still posts onComplete, so the caller learns the load has ended.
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

        return true;
    }


    /**
     * Shared by the thumbnail and original assemblers and reset by closeThm: imageByte holds
     * sumLength bytes, and nowLength counts those filled so far.
     */
    private byte[] imageByte;
    private int nowLength;//文件当前数据大小
    private int sumLength;//文件数据总大小

    /**
     * 下载缩略图
     */
    private void downloadRemoteThm(byte[] data) {

        // A first packet starts with two 0xFF bytes (-1 as a Java byte) and four length bytes read
        // by bytesToInt2, followed by payload. Example: a 100-byte first packet announcing 300
        // copies 94 bytes (nowLength 94); later packets append while they fit, and at 300 the
        // thumbnail is saved. A negative length, a first payload longer than the total, or an
        // overflowing later packet resets the buffer. Later packets are then rejected until a new
        // first packet arrives.
        byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        if (data.length >= 6 && bytes[0] == -1 && bytes[1] == -1) {//缩略图第一包
            sumLength = ObjectUtils.bytesToInt2(new byte[]{bytes[2], bytes[3], bytes[4], bytes[5]});
            if (sumLength < 0 || bytes.length - 6 > sumLength) {
                closeThm();
                LogUtils.d("数据异常");
                return;
            }
            imageByte = new byte[sumLength];
            if (data.length > 6) {
                byte[] dst = new byte[bytes.length - 6];
                System.arraycopy(bytes, 6, imageByte, 0, dst.length);
                nowLength = bytes.length - 6;
            }
        } else {
            if (imageByte != null && nowLength >= 0 && bytes.length <= imageByte.length - nowLength) {
                byte[] dst = new byte[bytes.length];
                System.arraycopy(bytes, 0, imageByte, nowLength, dst.length);
                nowLength += data.length;
            } else {
                closeThm();
                LogUtils.d("数据异常");
            }
        }

        // A complete thumbnail is saved, the buffer is reset, and the next entry is requested by
        // index. After the last entry, the stall check is cancelled and onComplete is posted.
        if (imageByte != null && nowLength == sumLength) {
            saveThm(imageByte);
            closeThm();

            if (mPhotoCurNum < mPhotoSum - 1) {
                mPhotoCurNum++;
                UsbWriteCommands.downloadRemotePictures(mPhotoList.get(mPhotoCurNum).getThm_b());
            } else if (mPhotoCurNum == mPhotoSum - 1) {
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


    /**
     * 下载原图
     */
    private void downloadSourceFile(byte[] data) {

        // Uses the same packet format and limits as downloadRemoteThm. A rejected packet also
        // clears isDownload, so any further packets go to the thumbnail path, and it posts onFail.
        byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);

        if (data.length >= 6 && bytes[0] == -1 && bytes[1] == -1) {//原图第一包
            sumLength = ObjectUtils.bytesToInt2(new byte[]{bytes[2], bytes[3], bytes[4], bytes[5]});
            if (sumLength < 0 || bytes.length - 6 > sumLength) {
                isDownload = false;
                closeThm();
                LogUtils.d("数据异常");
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
            imageByte = new byte[sumLength];
            if (data.length > 6) {
                byte[] dst = new byte[bytes.length - 6];
                System.arraycopy(bytes, 6, imageByte, 0, dst.length);
                nowLength = bytes.length - 6;
            }
        } else {
            if (imageByte != null && nowLength >= 0 && bytes.length <= imageByte.length - nowLength) {
                byte[] dst = new byte[bytes.length];
                System.arraycopy(bytes, 0, imageByte, nowLength, dst.length);
                nowLength += data.length;
            } else {
                isDownload = false;
                closeThm();
                LogUtils.d("数据异常");
                if (onUsbDownloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onUsbDownloadListener.onFail();
                        }
                    });
                }

            }
        }

        // Progress is posted after every packet, rejected ones included. The task reads nowLength
        // and sumLength when it runs; if closeThm has reset both to 0, the float division gives
        // NaN, which the int cast turns into 0.
        if (onUsbDownloadListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    float p = (float) nowLength / sumLength;
                    onUsbDownloadListener.onProgress((int) (p * 100));
                }
            });
        }

        // isDownload is cleared before saving, so any following packets go to the thumbnail path.
        if (imageByte != null && nowLength == sumLength) {
            isDownload = false;
            saveSourceFile(imageByte);
            closeThm();
        }
    }


    /**
     * Leaves isDownload alone; the original download path clears it separately.
     */
    private void closeThm() {
        imageByte = null;
        nowLength = 0;
        sumLength = 0;
        isDownloadFile = false;
    }


    //检查下载是否卡住
    private int lastPhotoCurNum;//上次的次数
    /**
     * Runs 4000 ms after a thumbnail request and then every 2000 ms. When mPhotoCurNum has not
     * moved since the previous run (kept in lastPhotoCurNum), it resets the buffer and requests
     * the same thumbnail again. Rescheduling ends when downloadRemoteThm removes it after the last
     * thumbnail, or when mPhotoCurNum reaches mPhotoSum.
     */
    private final Runnable checkDownloadThm = new Runnable() {
        @Override
        public void run() {
            if (lastPhotoCurNum == mPhotoCurNum) {
                LogUtils.d("卡住重新获取");
                closeThm();
                UsbWriteCommands.downloadRemotePictures(mPhotoList.get(mPhotoCurNum).getThm_b());
            }
            lastPhotoCurNum = mPhotoCurNum;
            if (mPhotoCurNum < mPhotoSum) {
                watchHandler.removeCallbacks(checkDownloadThm);
                watchHandler.postDelayed(checkDownloadThm, 2000);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * singleton; readPictures and checkDownloadThm run there.
     */
    private Handler watchHandler = new Handler();

    /**
     * 保存缩略图
     */
    private void saveThm(byte[] imageByte) {

        // Data that decodes as an image is re-encoded as JPEG at quality 40 under the
        // thumbnail's file name.
        String mThmName = mPhotoList.get(mPhotoCurNum).getThm().split("/")[1];
        File file = new File(getPictureDirectory(), mThmName);
        // Data that does not decode gives a null bitmap and no file is written, yet onLoad is
        // still posted with the thumbnail path.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

        if (bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final AlbumBean albumBean = new AlbumBean();
        albumBean.setFtpName(mThmName);
        albumBean.setThumbnail(file);
        albumBean.setTitleTime(mThmName.split("\\.")[0].substring(0, 15));

        String srcName = mPhotoList.get(mPhotoCurNum).getSrc().split("/")[1];
        // The downloaded state depends on whether a file named after the source already exists in
        // Setting.savePath.
        File fileToSave = new File(Setting.savePath, srcName);

        //设置下载的状态（缓存中查看是否存在原图）
        if (fileToSave.exists()) {
            albumBean.setDownload(true);
            albumBean.setFile(fileToSave);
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

    }

    /**
     * 保存原图
     */
    private void saveSourceFile(byte[] imageByte) {
        // The file is named from the entry chosen in downloadImage, not from mPhotoCurNum.
        String srcName = mPhotoList.get(downloadIndex).getSrc().split("/")[1];
        final File file = new File(Setting.savePath, srcName);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Re-encoded as JPEG at quality 100. A false result from compress is handled like a
            // write error, posting onFail instead of onSuccess.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            bitmap.recycle();
            if (!saved) throw new IOException("compress failed");

        } catch (IOException e) {
            e.printStackTrace();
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

        if (onUsbDownloadListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onUsbDownloadListener.onSuccess(file);
                }
            });
        }
    }


    /**
     * 获得下载图片的文件夹
     */
    private File getPictureDirectory() {
        // A picture folder under the app's external cache directory, created when missing; the
        // mkdir result is only logged.
        File file = new File(BaseApplication.getInstance().getExternalCacheDir(), "picture");
        if (!file.exists()) {
            LogUtils.i(file.mkdir());
        }
        return file;
    }


    private void deleteTempPicture() {
        // Deletes each direct entry of that folder and ignores the delete results.
        File storageDirectory = new File(BaseApplication.getInstance().getExternalCacheDir(), "picture");

        if (storageDirectory.exists() && storageDirectory.listFiles() != null) {
            File[] files = storageDirectory.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 是否有文件正在下载
     */
    public boolean isDownloadFile() {
        // True from the first file packet until the transfer completes or is dropped.
        return isDownloadFile;
    }

    private OnUsbDownloadListener onUsbDownloadListener;

    /**
     * The refresh listener may be set to null; tasks already posted check it again before calling
     * it.
     */
    public void setOnUsbRefreshListener(OnUsbRefreshListener onUsbRefreshListener) {
        this.onUsbRefreshListener = onUsbRefreshListener;
    }

    public void setOnUsbDownloadListener(OnUsbDownloadListener onUsbDownloadListener) {
        this.onUsbDownloadListener = onUsbDownloadListener;
    }
}
