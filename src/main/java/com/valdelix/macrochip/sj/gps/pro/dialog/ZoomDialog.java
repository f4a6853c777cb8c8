/*
 * Vertical strip of two zoom buttons, zoom-out above zoom-in, that forwards taps to an
 * OnZoomListener and slides itself in and out from its bottom edge. Showing animates translationY
 * from the view's height to 0 and makes the view visible when the animation starts. Dismissing
 * animates from 0 back to the height and hides the view only when the animation ends or is
 * cancelled. Visibility is the only state that guards the two calls, so a repeated call in the
 * same direction returns without animating again.
 */
package com.valdelix.macrochip.sj.gps.pro.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdelix.macrochip.sj.gps.pro.R;

public class ZoomDialog extends LinearLayout {

    /**
     * Length in milliseconds of both the show and the dismiss slide.
     */
    private long mDuration = 100;
    private int mHeight;
    private OnZoomListener onZoomListener;

    public ZoomDialog(Context context) {
        this(context, null);
    }

    public ZoomDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // Zero height with weight 1 gives the two buttons equal halves of the strip's height.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);

        ImageView zoomInView = new ImageView(getContext());
        zoomInView.setLayoutParams(layoutParams);
        zoomInView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        zoomInView.setImageResource(R.drawable.ic_zoom_in);

        ImageView zoomOutView = new ImageView(getContext());
        zoomOutView.setLayoutParams(layoutParams);
        zoomOutView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        zoomOutView.setImageResource(R.drawable.ic_zoom_out);

        // Adding order sets the layout, so zoom-out sits on top and zoom-in below it.
        addView(zoomOutView);
        addView(zoomInView);

        zoomInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnZoomListener supplies a listener.
                if (onZoomListener == null) {
                    return;
                }

                onZoomListener.onZoomIn();
            }
        });

        zoomOutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onZoomListener == null) {
                    return;
                }

                onZoomListener.onZoomOut();
            }
        });

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
    }

    public void show() {
        // While a dismiss slide is still running the view counts as VISIBLE, so a show call made
        // then returns here and the strip still ends up hidden.
        if (getVisibility() == View.VISIBLE) {
            return;
        }

        // Starts one full height below its place and slides up to 0; after a dismiss the view is
        // already at that offset, so it moves without a jump.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0f);
        objectAnimator.setDuration(mDuration);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start rather than the end so the slide itself can be seen.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        objectAnimator.start();
    }

    public void dismiss() {
        // Treats INVISIBLE and GONE alike as already hidden.
        if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) {
            return;
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, getHeight());
        objectAnimator.setDuration(mDuration);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only after the slide ends, so the view stays visible while it moves; it
                // is left offset by its height, where the next show begins.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide still hides the view, so it is not left visible partway down.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        objectAnimator.start();
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }

    public interface OnZoomListener {
        void onZoomIn();

        void onZoomOut();
    }

}
