/*
 * Renders the newest decoded Bitmap as a GL texture through an EncoderFilter. On each frame it can
 * also pass the same texture to RecordManager and save a JPEG snapshot. Other threads call
 * setBitmap, setFilter, setRecording and setTakePicture, and the GL thread acts on these in
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame. The bitmap hand-off is guarded by this
 * object's lock. The chosen filter is kept in a volatile field, so a choice made before the
 * surface exists is applied when the filter is built.
 */
package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.filter.base.EncoderFilter;
import com.valdelix.baselibrary.egl.filter.type.Filter;
import com.valdelix.baselibrary.egl.gles.GlUtils;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GLSurfaceView.Renderer {

    private Bitmap mBitmap;

    public boolean isRecording = false;

    private EGLContext mEglContext;

    private Context mContext;
    private EncoderFilter mFilter;
    private volatile Filter mSelectedFilter;
    private GLSurfaceView mSurfaceView;
    private int width;
    private int height;

    private float[] mViewMatrix = new float[16];
    private float[] mProjectMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];

    private int textureId;

    private boolean isTakePicture;

    public SurfaceRenderer(Context context, GLSurfaceView surfaceView) {
        mContext = context;
        mSurfaceView = surfaceView;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Created on the GL thread each time the surface is created, then given any filter that
        // was chosen earlier.
        mFilter = new EncoderFilter();
        if (mSelectedFilter != null) {
            mFilter.setFilter(mSelectedFilter);
        }
        GLES30.glClearColor(0, 0, 0, 1);
        textureId = GlUtils.createTexture(mFilter.getTextureType());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, this.width, this.height);
        GLES30.glEnable(mFilter.getTextureType());
        // Input and display sizes both equal the surface size, so a 1280x720 surface gives a
        // 1280x720 input, display and viewport.
        mFilter.onInputSizeChanged(this.width, this.height);
        mFilter.onDisplayChanged(this.width, this.height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        //GPU拿到显存图，占用GPU
        texImage2D();

        mFilter.clearBufferBit();

        //获取EGLContext
        mEglContext = EGL14.eglGetCurrentContext();

        // The texture was already filled by texImage2D above, so the recorder encodes the same
        // frame that is drawn next, stamped with System.nanoTime().
        if (isRecording) {
            RecordManager.getInstance().setTextureSize(width, height);
            RecordManager.getInstance().setDisplaySize(width, height);
            RecordManager.getInstance().frameAvailable();
            RecordManager.getInstance().drawRecorderFrame(textureId, System.nanoTime());
            RecordManager.getInstance().startRecording(mEglContext);
        }

        //绘制视频画面
        mFilter.drawFrame(textureId);
    }

    public void release(){
        if (mFilter!=null){
            mFilter.release();
        }
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    /**
     * Returns the context captured at the last drawn frame, or null before the first frame.
     */
    public EGLContext getEGLContext() {
        return mEglContext;
    }

    public void setFilter(Filter filter) {
        mSelectedFilter = filter;
        if (mFilter != null) {
            mFilter.setFilter(filter);
        }
    }

    /**
     * Synchronized with setBitmap so the bitmap cannot be swapped while it is being uploaded or
     * saved. The bitmap is recycled after upload, so a later redraw without a new bitmap hits the
     * isRecycled check and reuses the texture as it is.
     */
    private synchronized void texImage2D() {
        if (mBitmap != null) {

            if (mBitmap.isRecycled())
                return;

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

            if (isTakePicture) {
                try {
                    // Has to run before the recycle below, because saveFrame reads mBitmap.
                    saveFrame();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared even when saving fails, so one request makes at most one attempt.
                isTakePicture = false;
            }
            mBitmap.recycle();
        }
    }

    public void setTakePicture(boolean isTakePicture) {
        this.isTakePicture = isTakePicture;
    }

    /**
     * Called from texImage2D while the lock is held and mBitmap has not yet been recycled.
     */
    public void saveFrame() throws IOException {
        //保存图片文件
        File mediaFile = FileUtils.createImageVGA2File(BaseApplication.SAVE_PATH);

        Bitmap bitmap = Bitmap.createBitmap(mBitmap);
        // Only these two device types are resized, to 1280x720 and to 640x480; every other type
        // keeps the decoded size.
        if (PlayInfo.deviceType== PlayInfo.DeviceType.VGA2_872AT_640_640){
            bitmap = BitmapUtils.resize(bitmap,1280,720);
        } else if (PlayInfo.deviceType== PlayInfo.DeviceType.VGA2_872ET_320_320){
            bitmap = BitmapUtils.resize(bitmap,640,480);
        }

        FileOutputStream os = new FileOutputStream(mediaFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.close();
        bitmap.recycle();
        //更新媒体库
        FileUtils.refreshMediaFile(BaseApplication.getInstance(), mediaFile);
    }

}
