/*
 * Tracks the last finger position and the distance between the first two fingers. A one-finger
 * move stores its offset from the previous event and calls onMove. A two-finger move calls onScale
 * once a starting span exists. The listener's methods are empty, so callers override only what
 * they need.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns touches into moves (one finger, distance since the last event) and scales (two fingers
 * whose span changes).
 */
public class MultiTouchGestureDetector {
    private final SimpleOnMultiTouchGestureListener listener;
    private float lastX;
    private float lastY;
    /**
     * Distance between pointers 0 and 1 at the last two-finger event; it stays 0 until a second
     * finger first touches.
     */
    private float lastSpan;
    /**
     * Offset since the previous one-finger event, which onMove reads through getMoveX and
     * getMoveY.
     */
    private float moveX;
    private float moveY;

    public static class SimpleOnMultiTouchGestureListener {
        public void onMove(MultiTouchGestureDetector detector) {
        }

        public void onScale(MultiTouchGestureDetector detector) {
        }
    }

    public MultiTouchGestureDetector(Context context, SimpleOnMultiTouchGestureListener listener) {
        this.listener = listener;
    }

    public float getMoveX() {
        return moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            // Records the starting span, so the first two-finger move has a base to compare with.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Follows the finger that stays down, so the next one-finger move does not jump:
                // if pointer 0 lifts, pointer 1 is tracked, otherwise pointer 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // Scale is reported only after ACTION_POINTER_DOWN has set a span above 0.
                    if (lastSpan > 0) {
                        listener.onScale(this);
                    }
                    lastSpan = span;
                } else {
                    // Delta from the previous event: a finger at x 120 after 100 gives moveX 20,
                    // and lastX becomes 120.
                    moveX = event.getX() - lastX;
                    moveY = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    listener.onMove(this);
                }
                break;
        }
        // Returns true for every event, whatever its action.
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
