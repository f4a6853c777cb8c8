/*
 * Shows a live image stream on a GL surface. The SDK stream callback decodes each payload into a
 * Bitmap, hands it to the SurfaceRenderer and asks for one redraw, because the view only renders
 * when asked. Recording and snapshot requests reach the renderer through short-lived background
 * threads. Filter changes are set directly and followed by a redraw.
 */
package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.valdelix.baselibrary.egl.filter.type.Filter;

public class GlESView extends GLSurfaceView implements Define.StreamDataCallBackInterface {

    private Context mContext;

    private boolean isTakePicture;

    private SurfaceRenderer mFilterRender;

    public GlESView(Context context) {
        this(context, null);
    }

    public GlESView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        FHSDK.registerStreamDataCallBack(FHSDK.handle, this);
        mFilterRender = new SurfaceRenderer(context, this);
        // The client version has to be chosen before setRenderer, because setRenderer starts the
        // GL thread.
        setEGLContextClientVersion(2);
        setRenderer(mFilterRender);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setRecording(final boolean recording) {
        doBackgroundTask("recordin", new Runnable() {
            @Override
            public void run() {
                mFilterRender.setRecording(recording);
            }
        });
    }

    public void setTakePicture() {
        doBackgroundTask("recordin", new Runnable() {
            @Override
            public void run() {
                mFilterRender.setTakePicture(true);
            }
        });
    }

    public void setFilter(final Filter filter) {
        mFilterRender.setFilter(filter);
        requestRender();
    }

    @Override
    public void StreamDataCallBack(int i, int i1, Define.FrameHead frameHead, byte[] bytes, int i2) {
        // decodeByteArray returns null for bytes it cannot decode. The renderer's upload skips a
        // null bitmap, so such a frame just redraws the texture that is already there.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        mFilterRender.setBitmap(bitmap);
        requestRender();
    }

    private void doBackgroundTask(String threadName, Runnable task) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(task);
        // quitSafely lets the task that is already posted run before the looper stops, so each
        // call leaves no thread running once its task finishes.
        thread.quitSafely();
    }
}
