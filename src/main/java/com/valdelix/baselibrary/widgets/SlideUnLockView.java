/*
 * Draws a grey track with a blue square knob, and moves the knob with a drag that began on it. On
 * release the knob goes back to the left end, and if it had reached the right end the listener is
 * called.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to confirm: dragging the knob from the left end to the right end unlocks; letting go
 * earlier sends it back.
 */
public class SlideUnLockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Left edge of the knob in pixels, kept between 0 and the width minus the height.
     */
    private float knobX;
    private boolean dragging;
    private OnUnLockListener onUnLockListener;

    public interface OnUnLockListener {
        void onSuccess();
    }

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The knob is a square as wide as the view is high.
        float knob = getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag counts only if it starts on the knob or to its left.
                dragging = event.getX() <= knobX + knob;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the knob under the finger, kept on the track: width 600, height 100
                    // and a finger at 580 give 530, limited to 500.
                    knobX = Math.max(0, Math.min(getWidth() - knob, event.getX() - knob / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The knob must be within 1 px of the right end: with width 600 and height 100, a
                // knobX of 499 or more unlocks.
                boolean done = dragging && knobX >= getWidth() - knob - 1;
                dragging = false;
                // The knob returns to the start on every release, whether it unlocked or not.
                knobX = 0;
                if (done && onUnLockListener != null) {
                    onUnLockListener.onSuccess();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF555555);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFF2E8BEA);
        canvas.drawRect(knobX, 0, knobX + getHeight(), getHeight(), paint);
    }
}
