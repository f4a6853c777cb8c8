/*
 * Fades a view out or in with an AlphaAnimation that holds its final alpha after it ends.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

    /**
     * Shared across all calls: starting a new hide cancels the previous one, even if it ran on
     * another view. Show animations follow the same rule with their own field.
     */
    private static Animation mHideAnimation;
    private static Animation mShowAnimation;

    public static void setHideAnimation(View view, int duration) {
        // A null view or a negative duration does nothing; zero is accepted.
        if (null == view || duration < 0) {
            return;
        }
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // The view keeps alpha 0 afterwards, but its visibility is not changed, so it still takes
        // up layout space.
        mHideAnimation.setFillAfter(true);
        view.startAnimation(mHideAnimation);
    }

    public static void setShowAnimation(View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }
        if (null != mShowAnimation) {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        mShowAnimation.setFillAfter(true);
        view.startAnimation(mShowAnimation);
    }

}
