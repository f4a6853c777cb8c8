/*
 * Renders incoming video frames with OpenGL ES as a GLSurfaceView renderer. Callers hand packets
 * to setFrameBuffer, which records the latest frame size and queues the packet; onDrawFrame
 * applies any pending size, then drains the queue. It turns each packet into a texture with
 * DataFilter, passes it through the FilterManager group, and draws it with DisplayFilter, split in
 * VR mode. A pending screenshot is drawn with a separate DisplayFilter and saved through
 * TakePictureManager, and when enabled the drawn pixels are read back into a Bitmap for a
 * listener. Zoom, translation and filter setters forward to the display or real-time filter and to
 * TakePictureManager.
 */
package com.valdelix.baselibrary.egl.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.filter.data.DataFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.BitmapUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GLSurfaceView.Renderer {

    private DataFilter mDataFilter;
    private AFilterGroup mRealTimeFilter;
    private DisplayFilter mDisplayFilter;

    private int mTextureWidth, mTextureHeight;
    private int mDisplayWidth, mDisplayHeight;

    /**
     * Texture names from GlUtils.createTextureYUV in onSurfaceCreated, passed to DataFilter for
     * every packet; release sets this to null.
     */
    private int[] textureId = new int[3];

    private int mCurrentTextureId = 0;

    /**
     * Set by callTakePicture and cleared on the GL thread after one frame is saved.
     */
    private volatile boolean isTakePicture = false;

    private boolean isVr = false;

    private volatile File mPictureFile = null;

    /**
     * When true and a listener is set, every drawn frame is read back into a Bitmap.
     */
    private boolean isGainBitmap = false;

    private Zoom mZoom = Zoom.CENTER_VARIABLE;

    /**
     * Any value other than 1.0 makes isFrameChange report true.
     */
    private float mZoomScale = 1.0f;
    /**
     * Stored only for non-preview translations; preview translation goes to the display filter
     * alone.
     */
    private float translationX, translationY;

    /**
     * Gate for setFrameBuffer: packets arriving before onSurfaceCreated or after release are
     * dropped.
     */
    private boolean isCreated = false;
    // Latest frame size from setFrameBuffer, applied on the GL thread in onDrawFrame.
    private volatile int[] mPendingSize = null;
    /**
     * Unbounded queue fed by setFrameBuffer and drained completely on each onDrawFrame.
     */
    private final LinkedBlockingQueue<DataPacket> mQueuePackets = new LinkedBlockingQueue<>();

    /**
     * Records which target the last setZoomScale call used.
     */
    private boolean isPreview;

    private onBitmapListener mOnBitmapListener;


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Filters are created here because they need the current GL context, and are rebuilt each
        // time the surface is created.
        mDataFilter = new DataFilter();
        textureId = GlUtils.createTextureYUV(mDataFilter.getTextureType());
        mRealTimeFilter = FilterManager.getFilterGroup();
        mDisplayFilter = new DisplayFilter();
        // Reapplies a screen scale type chosen earlier to the new surface.
        if (PlayInfo.screenScaleType != null) {
            FunctionHelper.setScreenScale(PlayInfo.screenScaleType);
        }
        // Set last so setFrameBuffer starts queuing only once all filters exist.
        isCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        onDisplaySizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The volatile field is read once so both dimensions come from the same array; it is not
        // cleared, and onInputSizeChanged returns early when the size is unchanged.
        int[] pendingSize = mPendingSize;
        if (pendingSize != null) onInputSizeChanged(pendingSize[0], pendingSize[1]);
        // With no frame size yet, or after release, nothing is drawn and queued packets wait.
        if (0 == mTextureWidth || 0 == mTextureHeight) {
            return;
        }
        // All packets queued since the last frame are drawn in turn, so the last one is what stays
        // on screen.
        while (mQueuePackets.size() > 0) {
            //yuv to textureID
            if (mDataFilter != null)
                mCurrentTextureId = mDataFilter.drawFrameBuffer(mQueuePackets.poll(), textureId);
            //filter textureID
            if (mRealTimeFilter != null)
                mCurrentTextureId = mRealTimeFilter.drawFrameBuffer(mCurrentTextureId);

            //save frame
            if (isTakePicture && null != mPictureFile) {
                // A separate filter, sized like the main one and given its current texture
                // coordinates, renders the screenshot so the on-screen filter state is untouched;
                // it is released after saving.
                DisplayFilter filter = new DisplayFilter();
                filter.onInputSizeChanged(mTextureWidth, mTextureHeight);
                filter.onDisplayChanged(mDisplayWidth, mDisplayHeight);

                FloatBuffer cubeBuffer = GlUtils.createFloatBuffer(getTexCoordArray());
                filter.setTexCoordArray(cubeBuffer);
                //set viewport length
                GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
                filter.drawFrame(mCurrentTextureId);

                // Cleared before saving so one callTakePicture captures one frame.
                isTakePicture = false;
                TakePictureManager.getInstance().saveFrame(mPictureFile, mDisplayWidth, mDisplayHeight);
                filter.release();
            }

            if (isVr) {
                //draw Vr
                mDisplayFilter.drawFrameSplit(mCurrentTextureId);
            } else {
                //draw Normal
                //set viewport length
                GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
                mDisplayFilter.drawFrame(mCurrentTextureId);
            }


            if (mOnBitmapListener != null && isGainBitmap) {
                // Four bytes per RGBA pixel, e.g. 1920x1080 needs 8294400 bytes.
                ByteBuffer buf = ByteBuffer.allocateDirect(mDisplayWidth * mDisplayHeight * 4);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                GLES30.glReadPixels(0, 0, mDisplayWidth, mDisplayHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE,
                        buf);
                GlUtils.checkGlError("glReadPixels");
                buf.rewind();
                Bitmap bmp = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buf);
                // The bitmap is rotated 180 degrees and then flipped through BitmapUtils, because
                // glReadPixels returns rows starting from the bottom of the framebuffer.
                bmp = BitmapUtils.getRotatedBitmap(bmp, 180);
                bmp = BitmapUtils.getFlipBitmap(bmp);
                mOnBitmapListener.onBitmap(bmp);
            }
        }
    }

    protected void onInputSizeChanged(final int width, final int height) {
        // onDrawFrame calls this every frame with the latest pending size, so an unchanged size
        // must return here; a real change also reallocates the DataFilter framebuffer.
        if (mTextureWidth == width && mTextureHeight == height)
            return;
        mTextureWidth = width;
        mTextureHeight = height;
        if (mDataFilter != null) {
            mDataFilter.onInputSizeChanged(width, height);
            mDataFilter.initFramebuffer(width, height);
        }
        if (mRealTimeFilter != null) mRealTimeFilter.onInputSizeChanged(width, height);
        if (mDisplayFilter != null) mDisplayFilter.onInputSizeChanged(width, height);
    }

    /**
     * Unlike the input size, the display size is always forwarded, even when unchanged.
     */
    protected void onDisplaySizeChanged(final int width, final int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        if (mDataFilter != null) mDataFilter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
        if (mRealTimeFilter != null) mRealTimeFilter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
        if (mDisplayFilter != null) mDisplayFilter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
    }

    /**
     * Setting video data and video size
     *
     * @param packet data
     * @param width  video width
     * @param height video height
     */
    public void setFrameBuffer(DataPacket packet, int width, int height) {
        if (!isCreated) return;
        // A new array each call, so the GL thread never sees a width from one frame and a height
        // from another.
        mPendingSize = new int[]{width, height};
        mQueuePackets.offer(packet);
    }

    /**
     * Get the current screenshot
     *
     * @param pictureFile file
     */
    public void callTakePicture(File pictureFile) {
        // The file is set before the flag so that once onDrawFrame sees the flag it also finds the
        // file.
        mPictureFile = pictureFile;
        isTakePicture = true;
    }

    /**
     * Switch VR and non VR mode
     *
     * @param vr switch
     */
    public void switchVR(boolean vr) {
        isVr = vr;
    }

    /**
     * Setting filters
     *
     * @param filterType type
     */
    public void setFilterType(FilterType filterType) {
        if (mRealTimeFilter != null) mRealTimeFilter.changeFilter(filterType);
        // Passed to TakePictureManager so saved pictures use the same filter as the screen.
        TakePictureManager.getInstance().setFilterType(filterType);
    }

    /**
     * Setting the magnification
     *
     * @param zoom       type
     * @param zoomScale  magnification
     * @param isPreview True preview || False preview
     */
    public void setZoomScale(Zoom zoom, float zoomScale, boolean isPreview) {
        // Preview zoom goes only to the display filter, otherwise to the real-time filter; in both
        // cases the values are stored and forwarded.
        if (isPreview) {
            if (mDisplayFilter != null) mDisplayFilter.setZoomScale(zoom, zoomScale);
        } else {
            if (mRealTimeFilter != null) mRealTimeFilter.changeZoomScale(zoom, zoomScale);
        }

        mZoom = zoom;
        mZoomScale = zoomScale;
        this.isPreview = isPreview;
        TakePictureManager.getInstance().setZoomScale(mZoom, mZoomScale);
    }

    /**
     * Set translation
     *
     * @param x
     * @param y
     * @param isPreview True preview || False preview
     */
    public void setTranslation(float x, float y, boolean isPreview) {
        if (isPreview) {
            if (mDisplayFilter != null) mDisplayFilter.setTranslation(x, y);
        } else {
            if (mRealTimeFilter != null) mRealTimeFilter.changeTranslation(x, y);
            translationX = x;
            translationY = y;
        }
        TakePictureManager.getInstance().setTranslation(x, y);

    }

    public void setTexCoordArray(float[] coord) {
        if (mDisplayFilter != null) mDisplayFilter.setTexCoordArray(GlUtils.createFloatBuffer(coord));
    }

    public void setVertexArray(float[] vertex) {
        if (mDisplayFilter != null) mDisplayFilter.setVertexArray(GlUtils.createFloatBuffer(vertex));
    }

    public float[] getVertexArray() {
        // Before onSurfaceCreated the default cube vertices are returned.
        if (mDisplayFilter == null) {
            return TextureRotationUtils.CubeVertices;
        }
        FloatBuffer buffer = mDisplayFilter.getVertexArray();
        float[] verties = new float[buffer.limit()];
        buffer.get(verties);
        return verties;
    }

    public float[] getTexCoordArray() {
        // Before onSurfaceCreated the default texture coordinates are returned; the screenshot
        // path in onDrawFrame also reads these.
        if (mDisplayFilter == null) {
            return TextureRotationUtils.TextureVertices;
        }
        FloatBuffer buffer = mDisplayFilter.getTexCoordArray();
        float[] textures = new float[buffer.limit()];
        buffer.get(textures);
        return textures;
    }


    /**
     * gain bitmap
     *
     * @param gainBitmap
     */
    public void setGainBitmap(boolean gainBitmap) {
        isGainBitmap = gainBitmap;
    }

    public FilterType getFilterType() {
        return mRealTimeFilter != null ? mRealTimeFilter.getFilterType() : FilterType.SOURCE;
    }

    /**
     * True when the frame would differ from the plain source: a filter other than SOURCE or NONE,
     * zoom not 1.0, a non-preview translation, or a screen scale type outside the three FULL
     * kinds. E.g. zoom 1.0, no translation and FULL_16_TO_9 give false.
     */
    public boolean isFrameChange() {
        if (getFilterType() != FilterType.SOURCE)
            if (getFilterType() != FilterType.NONE)
                return true;

        if (mZoomScale != 1.0f) return true;


        if (translationX != 0.0f || translationY != 0.0f) return true;

        if (PlayInfo.screenScaleType != null)
            return PlayInfo.screenScaleType != ScreenScaleType.FULL &&
                    PlayInfo.screenScaleType != ScreenScaleType.FULL_16_TO_9 &&
                    PlayInfo.screenScaleType != ScreenScaleType.FULL_4_TO_3;
        return false;
    }

    public Zoom getZoom() {
        return mZoom;
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setOnBitmapListener(onBitmapListener onBitmapListener) {
        mOnBitmapListener = onBitmapListener;
    }

    public interface onBitmapListener {
        public void onBitmap(Bitmap frameBuffer);
    }

    /**
     * Sizes go back to 0 so onDrawFrame returns early. isCreated goes back to false, so
     * setFrameBuffer drops packets until onSurfaceCreated runs again.
     */
    public void release() {
        isCreated = false;
        mPendingSize = null;
        if (mDataFilter != null) mDataFilter.release();
        if (mRealTimeFilter != null) mRealTimeFilter.release();
        if (mDisplayFilter != null) mDisplayFilter.release();
        // Queued packets are discarded; textures and filters are recreated in onSurfaceCreated.
        mQueuePackets.clear();
        textureId = null;
        mTextureWidth = 0;
        mTextureHeight = 0;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
    }
}
