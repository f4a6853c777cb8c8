// Stand-in for the XPopup library (not served by any registry here): a spinner with a title.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * Spinner and title are built in code, not inflated from the library's layout.
 */
public class LoadingPopupView extends CenterPopupView {
    private final TextView titleTv;

    public LoadingPopupView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        titleTv = new TextView(context);
        layout.addView(titleTv);
        centerPopupContainer.addView(layout);
    }

    public LoadingPopupView setTitle(CharSequence title) {
        titleTv.setText(title);
        return this;
    }
}
