// Stand-in for the XPopup library (not served by any registry here): title, text and the
// cancel and confirm buttons; either button closes it.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Builds the title, text and buttons in code rather than inflating the library's own layout, so
 * getImplLayoutId stays 0 and initPopupContent adds nothing.
 */
public class ConfirmPopupView extends CenterPopupView {
    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener, OnCancelListener cancelListener,
                            boolean hideCancel) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView titleTv = new TextView(context);
        titleTv.setText(title);
        layout.addView(titleTv);
        TextView contentTv = new TextView(context);
        contentTv.setText(content);
        layout.addView(contentTv);
        Button cancel = new Button(context);
        cancel.setText(cancelText);
        cancel.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) cancelListener.onCancel();
        });
        layout.addView(cancel);
        Button confirm = new Button(context);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm();
        });
        layout.addView(confirm);
        centerPopupContainer.addView(layout);
    }
}
