/*
 * View helpers: enabling a view with a dimmed look, testing visibility, and converting dp to
 * pixels.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

public class ViewUtils {
    /** A disabled view is shown half transparent. */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * INVISIBLE and GONE both give false.
     */
    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Rounds dp times the display density, so 10 dp at density 2.75 gives 27.5, rounded to 28 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
