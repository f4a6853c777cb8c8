/*
 * Builds its layout in code, with no XML: a horizontal row holding a spinner and a text view.
 * Callers change only the text, through either setMessage.
 */
package com.valdelix.baselibrary.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinner and one line of text.
 */
public class CustomDialog extends Dialog {
    private final TextView messageTv;

    public CustomDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, truncated, so density 2.75 gives 44 px; used around the row and between
        // the spinner and the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        messageTv.setPadding(pad, 0, 0, 0);
        layout.addView(messageTv);
        setContentView(layout);
    }

    /**
     * resId must be a string resource, which TextView.setText resolves.
     */
    public void setMessage(int resId) {
        messageTv.setText(resId);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }
}
