/*
 * Draws a translucent black pie over the image. The pie sweeps clockwise from 12 o'clock as
 * progress rises, covering the whole view at 100.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoAnimView extends AppCompatImageView {

    private int progress = 0;

    /**
     * Each progress unit is 3.6 degrees, so 0 to 100 maps to 0 to 360. For example, 25 gives a 90
     * degree wedge.
     */
    private static float ROUND_COEFFICIENT = 3.6f;

    private Paint paint;
    private RectF rectF;

    public PhotoAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setColor(Color.parseColor("#60000000"));
    }

    public PhotoAnimView(Context context) {
        this(context, null);
    }

    public PhotoAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectF, -90f, progress * ROUND_COEFFICIENT, true, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The oval extends 400px past every edge so the wedge reaches the view's corners. onDraw
        // relies on this rectangle being set here during layout.
        rectF = new RectF(-400, -400, getWidth() + 400, getHeight() + 400);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
