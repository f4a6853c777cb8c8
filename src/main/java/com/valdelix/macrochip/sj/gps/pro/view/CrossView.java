/*
 * Draws a white dashed crosshair centred in the view, with each arm spanning the middle half of
 * the width or height.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 十字光标，
 */
public class CrossView extends View {

    private Paint paint;

    public CrossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public CrossView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor and layout inflation both reach this constructor, which builds
     * the paint: a 5px stroke dashed 10px on and 10px off.
     */
    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        PathEffect effect = new DashPathEffect(new float[]{10, 10}, 0);
        paint.setPathEffect(effect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Integer division sets the ends. For a width of 1000 the line runs from x=250 to x=750.
        // For a width of 10 it runs from 2 to 6, because 10/4 is 2 and 2*3 is 6.
        canvas.drawLine(getWidth() / 4, getHeight() / 2, getWidth() / 4 * 3, getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, getHeight() / 4, getWidth() / 2, getHeight() / 4 * 3, paint);
    }
}
