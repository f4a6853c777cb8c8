/*
 * Draws a progress frame over a full-size, center-cropped image held in a child ImageView. The
 * setters store the stroke width, colour, corner radius and progress, and dispatchDraw turns them
 * into a partial outline each frame. It measures the whole rounded rectangle and strokes only the
 * first progress-percent of its length.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image framed by a square outline that is drawn along its edge in proportion to the progress
 * (0 to 100).
 */
public class SquareProgressBar extends RelativeLayout {
    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private float cornerRadius;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the not-drawing flag that every ViewGroup gets by default, so the layout takes
        // part in drawing.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The stroke width is also used as the image's padding on all sides, so the picture sits
     * inside the frame instead of under it.
     */
    public void setWidth(int width) {
        paint.setStrokeWidth(width);
        int pad = width;
        imageView.setPadding(pad, pad, pad, pad);
    }

    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setRoundedCorners(boolean rounded, float radius) {
        // The radius only counts when rounded is true; otherwise 0 gives square corners.
        cornerRadius = rounded ? radius : 0;
        invalidate();
    }

    public void setProgress(double progress) {
        this.progress = (float) progress;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the frame is stroked on top of the image.
        super.dispatchDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view's bounds.
        float half = paint.getStrokeWidth() / 2;
        Path path = new Path();
        path.addRoundRect(new RectF(half, half, getWidth() - half, getHeight() - half), cornerRadius, cornerRadius, Path.Direction.CW);
        PathMeasure measure = new PathMeasure(path, false);
        Path done = new Path();
        // This takes the first part of the outline, in proportion to progress. For example, a 100
        // x 100 view with stroke 4 and square corners gives a rectangle from 2 to 98, a length of
        // 384 and, at progress 25, a 96 px segment.
        measure.getSegment(0, measure.getLength() * progress / 100f, done, true);
        canvas.drawPath(done, paint);
    }
}
