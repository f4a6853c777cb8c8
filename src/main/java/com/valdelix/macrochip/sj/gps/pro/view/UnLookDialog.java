package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Confirms a flight command (take-off, landing, tracking ...): a title, a message and a slider
 * that has to be pushed to the end.
 */
public class UnLookDialog extends Dialog {
    private TextView titleTv;
    private TextView messageTv;
    private SlideUnLockView slideView;

    public UnLookDialog(Context context) {
        super(context, R.style.surroundDialog);
        setContentView(R.layout.dialog_unlock);
        titleTv = findViewById(R.id.tv_title);
        messageTv = findViewById(R.id.tv_message);
        slideView = findViewById(R.id.slide_unlock_view);
    }

    @Override
    public void setTitle(int titleId) {
        titleTv.setText(titleId);
    }

    /** A title with images in it, in the given text size (sp). */
    public void setTitle(CharSequence title, int textSize) {
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setTitle(int titleId, int textSize) {
        setTitle(getContext().getText(titleId), textSize);
    }

    public void setMessage(int messageId) {
        messageTv.setText(messageId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideView.setOnUnLockListener(listener);
    }
}
