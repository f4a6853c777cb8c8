/*
 * Captures the current OpenGL frame as a photo and hands it to RemoteImageManager, then finishes
 * the save when that manager calls back through onRemotePicturesListener. saveFrame reads the
 * frame into a Bitmap and may flip it; savePicture passes the bitmap and path to
 * RemoteImageManager and starts it. In the onSuccess callback, the returned bytes are decoded,
 * optionally re-rendered and resized, watermarked, written as JPEG, tagged with EXIF and added to
 * the media database. The filter, zoom, translation, watermark and flag fields are read inside
 * these callbacks, so they should be set before a capture. Every listener call is posted to the
 * main looper.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.PicturePixelHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.listeners.onRemotePicturesListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 拍照管理
 */

public class TakePictureManager {
    /**
     * Read only in onSuccess: when true, the decoded photo is scaled to
     * PicturePixelHelper.PIXEL_WIDTH by PIXEL_HEIGHT after any re-rendering.
     */
    private boolean isRemoteImageResize = false;
    /**
     * Read only in onSuccess: when true, the decoded photo is redrawn by RemoteImageHelper with
     * the current filter, zoom and translation.
     */
    private boolean isRemoteImageRenderer = false;
    private FilterType mFilterType = FilterType.SOURCE;
    private Watermark mWatermark;
    private Zoom mZoom = Zoom.CENTER_VARIABLE;
    private OnSavePicturesListener mOnSavePicturesListener;
    private OnPhotographListener mOnPhotographListener;
    /**
     * Passed with mZoom and the translation values to RemoteImageHelper.drawRemoteImage; 1.00 is
     * the starting scale.
     */
    private float mZoomScale = 1.00f;
    private float translationX;
    private float translationY;


    private TakePictureManager() {
    }

    /**
     * Built on the first call and reused afterwards, so settings and listeners stay in place
     * across captures until they are overwritten.
     */
    public static TakePictureManager getInstance() {
        if (mInstance == null) {
            mInstance = new TakePictureManager();
        }
        return mInstance;
    }

    private static TakePictureManager mInstance;


    public void setRemoteImageResize(boolean remoteImageResize) {
        this.isRemoteImageResize = remoteImageResize;
    }

    public void setRemoteImageRenderer(boolean remoteImageRenderer) {
        this.isRemoteImageRenderer = remoteImageRenderer;
    }

    public void setWatermark(Watermark watermark) {
        this.mWatermark = watermark;
    }

    public void setFilterType(FilterType filterType) {
        this.mFilterType = filterType;
    }

    public void setZoomScale(Zoom zoom, float zoomScale) {
        this.mZoom = zoom;
        this.mZoomScale = zoomScale;
    }

    public void setTranslation(float translationX, float translationY) {
        this.translationX = translationX;
        this.translationY = translationY;
    }

    public void setOnSavePicturesListener(OnSavePicturesListener mOnSavePicturesListener) {
        this.mOnSavePicturesListener = mOnSavePicturesListener;
    }

    public void setOnPhotographListener(OnPhotographListener mOnPhotographListener) {
        this.mOnPhotographListener = mOnPhotographListener;
    }

    /**
     * Always flips, because rows from glReadPixels start at the bottom of the frame.
     */
    public void saveFrame(java.io.File file, int width, int height) {
        saveFrame(file.getPath(), width, height, true);
    }

    /**
     * Must run on a thread with a current GL context. The buffer holds 4 bytes per pixel, so
     * 1280x720 needs 3,686,400 bytes. Reading starts at the origin (0,0).
     */
    public void saveFrame(String filename, int width, int height, boolean isFlip) {
        ByteBuffer rgbaBuf = ByteBuffer.allocateDirect(width * height * 4);
        rgbaBuf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaBuf);
        GlUtils.checkGlError("glReadPixels");
        // copyPixelsFromBuffer reads from the buffer's current position, so rewinding makes the
        // copy start at the first pixel.
        rgbaBuf.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // GL_RGBA bytes match ARGB_8888's in-memory byte order, so the copy needs no channel swap.
        bitmap.copyPixelsFromBuffer(rgbaBuf);
        Bitmap bitmap_out = bitmap;
        //画面翻转
        if (isFlip)
            bitmap_out = BitmapUtils.getFlipBitmap(BitmapUtils.getRotatedBitmap(bitmap_out, 180));
        savePicture(bitmap_out, filename);
    }


    private void savePicture(Bitmap bitmap, String savePath) {
        // Calls init before the setters, and registers the listener before start, so this
        // capture's settings and callbacks are in place when the manager runs.
        RemoteImageManager.getInstance().init();
        RemoteImageManager.getInstance().setSavePath(savePath);
        RemoteImageManager.getInstance().setScreenshotsBitmap(bitmap);
        RemoteImageManager.getInstance().setOnRemotePicturesListener(onRemotePicturesListener);
        RemoteImageManager.getInstance().start();

        // Posted as soon as start returns, not when the file is written; completion comes later
        // through mOnSavePicturesListener.onComplete.
        if (mOnPhotographListener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mOnPhotographListener.onSuccess();
                }
            });
    }

    /**
     * Bridges RemoteImageManager callbacks to the public listener. Each event is reposted through
     * a new main-looper Handler, so UI code may run in the listener.
     */
    private final onRemotePicturesListener onRemotePicturesListener = new onRemotePicturesListener() {

        @Override
        public void onStart(final Bitmap screenshots) {
            if (mOnSavePicturesListener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mOnSavePicturesListener.onStartAnim(screenshots);
                    }
                });
        }

        @Override
        public void onProgress(final int progress) {
            if (mOnSavePicturesListener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mOnSavePicturesListener.onProgress(progress);
                    }
                });
        }

        @Override
        public void onSuccess(byte[] picturesByte, String savePath) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(picturesByte, 0, picturesByte.length);
            LogManager.getInstance().addLog("拍照原图分辨率:" + bitmap.getWidth() + "x" + bitmap.getHeight());
            //处理沉浸式
            if (isRemoteImageRenderer)
                bitmap = RemoteImageHelper.drawRemoteImage(bitmap, mFilterType, mZoom, mZoomScale, translationX, translationY);

            //图片缩放处理
            if (isRemoteImageResize)
                bitmap = BitmapUtils.resize(bitmap, PicturePixelHelper.PIXEL_WIDTH, PicturePixelHelper.PIXEL_HEIGHT);


            //添加水印
            try {
                Bitmap bitmapWatermark = BitmapUtils.getWatermarkBitmap(bitmap, mWatermark);
                FileOutputStream out = new FileOutputStream(savePath);
                // Quality 100 is the highest JPEG setting. The watermarked copy is recycled once
                // it is written, because it is no longer used.
                bitmapWatermark.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                bitmapWatermark.recycle();


                // EXIF is written only after the stream is closed, because writeExif works on the
                // saved file. It runs if either make or model is non-empty.
                if (!TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE) || !TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)) {
                    FileUtils.writeExif(savePath, ConfigureInfo.EXIF_MAKE, ConfigureInfo.EXIF_MODEL);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs outside the try block, so the media database is refreshed even when writing
            // threw an IOException.
            FileUtils.refreshDatabase(savePath);


            // Posted whether or not the write succeeded, so onComplete alone does not prove that
            // the file exists.
            if (mOnSavePicturesListener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mOnSavePicturesListener.onComplete();
                    }
                });

        }

        @Override
        public void onScreenshots(Bitmap bitmap, String savePath) {
            // Unlike onSuccess, this path always resizes to the PicturePixelHelper size and never
            // applies the filter or zoom rendering.
            Bitmap resizeBitmap = BitmapUtils.resize(bitmap, PicturePixelHelper.PIXEL_WIDTH, PicturePixelHelper.PIXEL_HEIGHT);
            try {
                Bitmap bitmapWatermark = BitmapUtils.getWatermarkBitmap(resizeBitmap, mWatermark);
                // The watermark is drawn first and the result rotated 90 degrees, so in portrait
                // modes the mark turns with the image.
                if (PlayInfo.screenOrientation == ScreenOrientation.PORTRAIT_CORP ||
                        PlayInfo.screenOrientation == ScreenOrientation.PORTRAIT_FULL)//竖直状态更正水印图
                    bitmapWatermark = BitmapUtils.getRotatedBitmap(bitmapWatermark, 90);
                FileOutputStream out = new FileOutputStream(savePath);
                bitmapWatermark.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                bitmapWatermark.recycle();


                if (!TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE) || !TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)) {
                    FileUtils.writeExif(savePath, ConfigureInfo.EXIF_MAKE, ConfigureInfo.EXIF_MODEL);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.refreshDatabase(savePath);

            if (mOnSavePicturesListener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress 100 and completion are sent in one posted task, so listeners
                        // get them in that order even if no earlier progress was reported.
                        mOnSavePicturesListener.onProgress(100);
                        mOnSavePicturesListener.onComplete();
                    }
                });
        }

    };


}
