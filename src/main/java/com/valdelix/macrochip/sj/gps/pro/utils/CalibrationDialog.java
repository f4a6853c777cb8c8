/*
 * Dialog for a calibration or leveling step: onCreate uses type to pick the title, the message, a
 * tip icon beside the message, and an image. Types 1 and 2 run a frame animation, type 3 shows a
 * still image, and any other type keeps whatever the layout itself holds. setTitle and setMessage
 * replace the text later, but only after onCreate has found the views.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;

public class CalibrationDialog extends Dialog {

    private Context context;
    private int type;

    private TextView tvTitle;
    private TextView tvMessage;
    private ImageView imageAnim;

    public CalibrationDialog(Context context, int type) {
        super(context, R.style.calibrationDialog);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_calibation, null);
        setContentView(view);

        tvMessage = view.findViewById(R.id.tv_message);
        imageAnim = view.findViewById(R.id.image_anim);
        tvTitle = view.findViewById(R.id.tv_title);

        if (type == 1) {
            // setCompoundDrawables draws nothing without bounds, hence setBounds to the intrinsic
            // size. Passed first, the icon sits left of the text despite the drawableTop name.
            Drawable drawableTop = getContext().getResources().getDrawable(R.drawable.ic_cal_tip_1);
            drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            tvMessage.setCompoundDrawables(drawableTop, null, null, null);
            imageAnim.setImageResource(R.drawable.anim_list_cal_level);
            // The cast relies on the resource being an animation list; any other drawable type
            // would throw ClassCastException here.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageAnim.getDrawable();
            animationDrawable.start();
            tvTitle.setText(R.string.calibration_title_level);
            tvMessage.setText(R.string.calibration_message_level);
        } else if (type == 2) {
            Drawable drawableTop = getContext().getResources().getDrawable(R.drawable.ic_cal_tip_2);
            drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            tvMessage.setCompoundDrawables(drawableTop, null, null, null);
            // Same steps as type 1, with tip icon 2 and the vertical animation and texts.
            imageAnim.setImageResource(R.drawable.anim_list_cal_vertical);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageAnim.getDrawable();
            animationDrawable.start();
            tvTitle.setText(R.string.calibration_title_vartical);
            tvMessage.setText(R.string.calibration_message_vartical);
        } else if (type == 3) {
            Drawable drawableTop = getContext().getResources().getDrawable(R.drawable.ic_cal_tip_1);
            drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            tvMessage.setCompoundDrawables(drawableTop, null, null, null);
            // Type 3 reuses tip icon 1 but shows a still image, so there is no animation to start.
            imageAnim.setImageResource(R.drawable.ic_cal_level_0);
            tvTitle.setText(R.string.level_title);
            tvMessage.setText(R.string.level_message);
        }
    }

    public void setTitle(String title) {
        // Before the dialog is created the view fields are null, so calls made then are silently
        // dropped, not saved for later. A String argument selects this overload rather than
        // Dialog.setTitle(CharSequence), so the window title stays as it is.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setMessage(String message) {
        // Also ignored until onCreate has run; it replaces the type-based message text.
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }
}
