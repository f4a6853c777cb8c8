package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on-screen stick. Each axis reads from 1 to its maximum, half the maximum (rounded down) at
 * rest, as the callers take 0 as no reading: X grows to the right, Y grows upwards. Releasing the
 * stick brings it back to the middle.
 */
public class RockerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxX = 255;
    private int maxY = 255;
    /** Stick position in -1..1 on each axis. */
    private float posX;
    private float posY;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getXV() {
        return Math.max(1, (int) ((posX + 1) / 2 * maxX));
    }

    public int getYV() {
        return Math.max(1, (int) ((1 - posY) / 2 * maxY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                posX = clamp(event.getX() / getWidth() * 2 - 1);
                posY = clamp(event.getY() / getHeight() * 2 - 1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                posX = 0;
                posY = 0;
                break;
        }
        invalidate();
        return true;
    }

    private static float clamp(float v) {
        return Math.max(-1, Math.min(1, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(0xFF2E8BEA);
        canvas.drawCircle(getWidth() / 2f + posX * r * 0.7f, getHeight() / 2f + posY * r * 0.7f, r * 0.3f, paint);
    }
}
