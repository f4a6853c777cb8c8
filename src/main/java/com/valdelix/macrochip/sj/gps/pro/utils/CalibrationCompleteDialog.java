/*
 * Shows a single-message dialog in the calibrationDialog style. A type of 0 selects the
 * calibration-complete text; any other value selects the level-complete text.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;

public class CalibrationCompleteDialog extends Dialog {

    private Context context;
    /**
     * Fixed at construction and read once in onCreate, so the message cannot switch after the
     * dialog is created.
     */
    private int type;

    private TextView tvMessage;

    public CalibrationCompleteDialog(Context context, int type) {
        super(context, R.style.calibrationDialog);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_calibation_complete, null);
        setContentView(view);
        tvMessage = view.findViewById(R.id.tv_message);
        if (type == 0) {
            tvMessage.setText(R.string.calibration_complete);
        } else {
            tvMessage.setText(R.string.level_complete);
        }
    }

}
