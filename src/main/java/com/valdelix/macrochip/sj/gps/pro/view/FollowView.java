/*
 * Provides an overlay for drawing a tracking rectangle and reporting it. When touch is enabled, a
 * drag defines a rectangle that is normalised so left is at most right and top is at most bottom.
 * On release the size and shape are checked: the listener's follow gets x, y, width and height, or
 * its onError runs and the rectangle is cleared. Callers can also place the rectangle and a label
 * below it directly. The fill and text colours follow the stroke colour.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class FollowView extends View {

    private Paint paint;
    private Paint paintFill;
    private Paint textPaint;
    private Rect rect;
    private String text;

    /**
     * These hold the drag anchor recorded on ACTION_DOWN. Each move builds the rectangle between
     * this anchor and the current point.
     */
    private int downX;
    private int downY;

    /**
     * This gates all touch handling. onTouchEvent returns this value, so touches pass to views
     * beneath when it is false.
     */
    private boolean touch = false;
    private boolean clean = false;
    /**
     * A value of 0 means not yet computed; it is filled on the first release.
     */
    private int minSize = 0;

    private OnFollowListener onFollowListener;

    public FollowView(Context context) {
        super(context);
        init(context);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(0xff00ff00);

        rect = new Rect();

        paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xff00ff00);
        paintFill.setAlpha(50);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(0xff00ff00);
        textPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touch) {
            // Any touch resets the stroke to green, replacing a colour set through setColor.
            paint.setColor(0xff00ff00);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Ordering the corners keeps the rectangle valid whichever direction the user
                    // drags.
                    if (event.getX() > downX) {
                        rect.left = downX;
                        rect.right = (int) event.getX();
                    } else {
                        rect.left = (int) event.getX();
                        rect.right = downX;
                    }
                    if (event.getY() > downY) {
                        rect.top = downY;
                        rect.bottom = (int) event.getY();
                    } else {
                        rect.top = (int) event.getY();
                        rect.bottom = downY;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (minSize == 0) {
                        // Integer division scales 80px per 720px of height in steps. A height of
                        // 1080 gives 80, and a height of 1440 gives 160. Below 720 it gives 0, so
                        // the value stays 0 and is recomputed on each release.
                        minSize = getHeight() / 720 * 80;
                    }
                    // A rectangle whose height or width is no more than minSize is discarded and
                    // reported as an error.
                    if (rect.bottom - rect.top <= minSize || rect.right - rect.left <= minSize) {
                        rect.left = 0;
                        rect.right = 0;
                        rect.top = 0;
                        rect.bottom = 0;
                        if (onFollowListener != null) {
                            onFollowListener.onError();
                        }
                    } else if ((rect.bottom - rect.top) / 4 >= rect.right - rect.left) {
                        rect.left = 0;
                        rect.right = 0;
                        rect.top = 0;
                        rect.bottom = 0;
                        Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                        if (onFollowListener != null) {
                            onFollowListener.onError();
                        }
                    } else {
                        if (onFollowListener != null) {
                            onFollowListener.follow(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                        }
                    }

                    break;
            }
            invalidate();
        }
        return touch;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill takes the stroke colour at alpha 50, and the stroke is drawn at alpha 220 over
        // it.
        paintFill.setColor(paint.getColor());
        paintFill.setAlpha(50);
        paint.setAlpha(220);
        canvas.drawRect(rect, paintFill);
        canvas.drawRect(rect, paint);
        if (text != null && !text.isEmpty()) {
            textPaint.setColor(paint.getColor());
            // The label is centred horizontally under the rectangle, with its baseline 50px below
            // the bottom edge.
            canvas.drawText(text, rect.centerX(), rect.bottom + 50, textPaint);
        }
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void cleanView() {
        rect.set(0, 0, 0, 0);
        text = null;
        invalidate();
    }

    /**
     * Converts width and height into right and bottom edges.
     */
    public void setFollowRect(int x, int y, int width, int height) {
        rect.left = x;
        rect.top = y;
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        invalidate();
    }

    /**
     * Stores the caller's Rect object itself, so later drags and cleanView write into that same
     * object.
     */
    public void setFollowRect(Rect rect) {
        this.rect = rect;
        invalidate();
    }

    /**
     * Does not redraw; the text appears at the next invalidate, such as from a touch or
     * setFollowRect.
     */
    public void setText(String text) {
        this.text = text;
    }


    public void setColor(int color) {
        paint.setColor(color);
    }

    public interface OnFollowListener {
        void follow(int x, int y, int width, int height);

        void onError();
    }


    public class StyleInfo {
    }
}
