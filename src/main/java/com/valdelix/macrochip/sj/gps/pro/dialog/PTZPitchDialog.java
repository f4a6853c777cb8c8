/*
 * Shows a full-screen popup with two buttons that step the shared pitch trim,
 * MyApplication.PTZ_PITCH_TRIM, down or up by PTZ_TRIM_VALUE. Each step plays a click sound,
 * clamps the result to 0..255 and then calls MyApplication.setPTZTrim. Because the trim is a
 * static field, its value lasts across dialog instances and is shared with any other code that
 * reads it. A tap on the background outside the buttons closes the popup.
 */
package com.valdelix.macrochip.sj.gps.pro.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SoundPoolUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class PTZPitchDialog {

    private View contentView;
    private CustomButton addBtn, reduceBtn;

    private PopupWindow popupWindow;

    public PTZPitchDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz_pitch, null);
        reduceBtn = contentView.findViewById(R.id.reduce_btn);
        addBtn = contentView.findViewById(R.id.add_btn);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // The root fills the screen, so a tap anywhere that is not on a button lands here and
        // closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtils.play(AppUtils.getApplicationContext(), R.raw.btn_trim_click);
                MyApplication.PTZ_PITCH_TRIM -= MyApplication.PTZ_TRIM_VALUE;
                // Clamps at the bottom of the range: a trim of 3 with a step of 5 becomes -2 and
                // is raised to 0.
                if (MyApplication.PTZ_PITCH_TRIM < 0) {
                    MyApplication.PTZ_PITCH_TRIM = 0;
                }
                MyApplication.setPTZTrim();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtils.play(AppUtils.getApplicationContext(), R.raw.btn_trim_click);
                MyApplication.PTZ_PITCH_TRIM += MyApplication.PTZ_TRIM_VALUE;
                // Clamps at the top: a trim of 253 with a step of 5 becomes 258 and is lowered to
                // 255.
                if (MyApplication.PTZ_PITCH_TRIM > 255) {
                    MyApplication.PTZ_PITCH_TRIM = 255;
                }
                MyApplication.setPTZTrim();
            }
        });
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

}
