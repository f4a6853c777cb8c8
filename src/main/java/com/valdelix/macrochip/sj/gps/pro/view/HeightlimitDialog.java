/*
 * Wraps an AlertDialog that shows a custom layout with a message and cancel and confirm buttons.
 * Callers set the message and click listeners, then call show(), which installs the layout and
 * stretches the window to the full physical display size. A button click only runs the listener
 * given, so closing is left to dismiss().
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;

import java.lang.reflect.Method;

public class HeightlimitDialog {

    private Context context;
    private Button cancelBtn;
    private Button confirmBtn;
    private Dialog dialog;
    private TextView tvMessage;
    private View contentView;

    public HeightlimitDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Removes the title area. It is requested before the dialog is ever shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_height_limit, null);
        cancelBtn = contentView.findViewById(R.id.cancel_btn);
        confirmBtn = contentView.findViewById(R.id.confirm_btn);
        tvMessage = contentView.findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setConfirmClick(View.OnClickListener confirmClick) {
        confirmBtn.setOnClickListener(confirmClick);
    }

    public void setCancelClick(View.OnClickListener cancelClick) {
        cancelBtn.setOnClickListener(cancelClick);
    }

    /**
     * The window is set up after show(). Its padding is removed, it is centred, the custom layout
     * is installed, and the background is cleared so only the layout draws.
     */
    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        window.setContentView(contentView);
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Below API 17, getRealMetrics is reached through reflection. If that call fails, dm stays
        // at its default zero size, and so does the window.
        if (Build.VERSION.SDK_INT < 17) {
            Display display = window.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            try {
                @SuppressWarnings("rawtypes")
                Class c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
        }
        dialog.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

}
