/*
 * Vertical joystick drawn as an ImageView whose thumb drawable follows the finger and springs back
 * to the middle on release. onSizeChanged derives the pixel scale and centre from the height and
 * mMax. onTouchEvent moves the thumb and converts its pixel position to a value from 0 to mMax,
 * and onDraw paints the thumb at uiprogress. While a finger is down, a handler message repeats
 * every 100 ms to report the current value and direction to the listener. Release or cancel stops
 * it through resetY, which recentres the thumb and reports once.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valdelix.macrochip.sj.gps.pro.R;

public class VRocker extends ImageView {

    public static final int NONE = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;
    //控件尺寸
    private int mWidht;
    private int mHeight;
    //控件样式
    private Drawable mThumbDrawable;
    //移动的位置
    private float uiprogress = 0;
    private int uicenter = 0;
    private float curValue = 0;
    private int curCenter = 0;
    private int mMax = 10;
    private float scale = 0;
    private float y = 0;
    private int mDirection = NONE;

    public VRocker(Context context) {
        this(context, null);
    }

    public VRocker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VRocker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 1 of the VRocker styleable supplies the thumb and index 0 the maximum, which
        // defaults to 10.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VRocker);
        mThumbDrawable = a.getDrawable(1);
        mMax = a.getInteger(0, 10);
        a.recycle();

    }

    /**
     * 监听进度
     */
    public interface onProgressChangedListener {
        /**
         * 回调获取进度
         *
         * @param positionY 高度
         * @param direction 方向
         */
        public void onProgressChanged(int positionY, int direction);
    }

    private onProgressChangedListener onProgressChangedListener;
    private int positionY;
    private int positionX;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidht = w;
        this.mHeight = h;
        // Pixels per value unit: a 500 px tall view with mMax 10 gives a scale of 50.
        scale = (h - 0.0F) / mMax;

        // Top offset that centres the thumb: with h 500 and a 100 px thumb, (500 - 100) / 2 = 200.
        uicenter = (h - mThumbDrawable.getMinimumHeight()) / 2;
        uiprogress = ((this.mHeight - mThumbDrawable.getMinimumHeight()) / 2);

        // Integer division, so the resting value is 5 for mMax 10 and 3 for mMax 7.
        curCenter = mMax / 2;
        curValue = curCenter;
        resetY();
        resetX();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mThumbDrawable != null) {
            mThumbDrawable.setBounds(
                    (mWidht - mThumbDrawable.getMinimumWidth()) / 2,
                    (int) (uiprogress),
                    (mWidht + mThumbDrawable.getMinimumWidth()) / 2,
                    mThumbDrawable.getMinimumHeight() + (int) (uiprogress));
            mThumbDrawable.draw(canvas);
        }
    }

    /**
     * Built on the constructing thread's looper; message 1 re-posts itself, so reports continue
     * until resetY removes it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged(positionY, mDirection);
                }
                mHandler.sendEmptyMessageDelayed(1, 100);
            }
            return false;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y = event.getY();
                mHandler.sendEmptyMessage(1);
                break;
            case MotionEvent.ACTION_MOVE:

                // A finger more than one scale step below where it went down counts as DOWN;
                // anything else, including a smaller downward drag, is UP. Values grow toward the
                // bottom: with height 500, scale 50 and a 100 px thumb, y 600 clamps the thumb to
                // 400 and sets curValue to 500, giving positionY 10.
                if (event.getY() - y > scale) {
                    // The bound is tested on the new position, so the thumb stays inside the view.
                    if (event.getY() < mHeight - mThumbDrawable.getMinimumHeight()) {
                        uiprogress = (int) (event.getY());
                        curValue = (int) (event.getY());
                    } else {
                        uiprogress = mHeight - mThumbDrawable.getMinimumHeight();
                        curValue = mHeight;
                    }
                    mDirection = DOWN;
                } else {
                    if (event.getY() > 0) {
                        uiprogress = Math.min(event.getY(), mHeight - mThumbDrawable.getMinimumHeight());
                        curValue = Math.min(event.getY(), mHeight);
                    } else {
                        uiprogress = 0;
                        curValue = 0;
                    }
                    mDirection = UP;
                }
                // Example: in the UP branch, y 120 with scale 50 gives 120 / 50 = 2.4, truncated
                // to 2.
                positionY = (int) ((curValue) / scale);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetY();
                break;
            default:
                break;
        }
        return true;
    }


    private void resetY() {
        // The pending repeat is removed first so the loop does not report after the thumb has
        // returned to centre.
        mHandler.removeMessages(1);
        mDirection = NONE;
        uiprogress = uicenter;
        positionY = curCenter;
        invalidate();
        if (null != onProgressChangedListener) {
            onProgressChangedListener.onProgressChanged(positionY, mDirection);
        }
    }

    private void resetX() {
        positionX = curCenter;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * scale and the centre are worked out only in onSizeChanged, so a new max affects positions
     * only after the next size change.
     */
    public void setMax(int max) {
        this.mMax = max;
    }

    public int getValueY() {
        return positionY;
    }

    public int getValueX() {
        return positionX;
    }

    public void setProgressChangedListener(onProgressChangedListener listener) {
        this.onProgressChangedListener = listener;
    }


}
