/*
 * Base activity giving subclasses window-mode helpers, short toasts, a class-based startActivity
 * shortcut and one reusable progress dialog. The dialog is created on the first showCheckDialog
 * call and kept in customDialog. Both overloads reuse it until dismissCheckDialog hides it.
 */
package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.widgets.CustomDialog;

public class BaseActivity extends AppCompatActivity {
    private CustomDialog customDialog;


    /**
     * Hides the status bar through the fullscreen window flag and keeps the screen on while this
     * window is visible.
     */
    public void setFullscreen() {
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Adds immersive system UI flags to the fullscreen flag; on Android P and later content also
     * extends into the display cutout along short edges. Does nothing when there is no window.
     */
    public void hideStatusBar() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 异形屏适配
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public void showToast(int strId) {
        showToast(getString(strId));
    }

    public void showToast(String text) {
        // Uses getContext, so a subclass that overrides it changes which context shows the toast.
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Shows the shared dialog with the check_device message; cancelable controls both the back key
     * and outside taps.
     */
    public void showCheckDialog(boolean cancelable) {
        if (customDialog == null) {
            customDialog = new CustomDialog(getContext());
        }
        customDialog.setMessage(R.string.check_device);
        customDialog.setCanceledOnTouchOutside(cancelable);
        customDialog.setCancelable(cancelable);
        customDialog.show();
    }
    /**
     * Same shared dialog as the other overload, with caller text in place of the fixed message.
     */
    public void showCheckDialog(boolean cancelable,String text) {
        if (customDialog == null) {
            customDialog = new CustomDialog(getContext());
        }
        customDialog.setMessage(text);
        customDialog.setCanceledOnTouchOutside(cancelable);
        customDialog.setCancelable(cancelable);
        customDialog.show();
    }

    /**
     * Does nothing if no dialog was ever shown; the instance is kept for the next showCheckDialog.
     */
    public void dismissCheckDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
        }
    }
}
