/*
 * Builds a centered popup for setting a PTZ angle from 0 to 90, either by dragging a seek bar or
 * by two preset buttons, and passes each chosen value to MyApplication.setPTZData. The seek bar is
 * held in a static field so setAngle can move it from outside any instance; moves made by code
 * only relabel it, while user drags also send the value. After either preset is sent, a fresh
 * angle request is scheduled one second later, and the calibration button writes a fixed UDP
 * command. Callers supply the roll and pitch button behavior through the two setters.
 */
package com.valdelix.macrochip.sj.gps.pro.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class PTZDialog {

    private View contentView;
    private TextView numberTv;
    /**
     * Static so setAngle can reach it without an instance; each new PTZDialog overwrites it, so
     * setAngle drives the seek bar of the most recently built dialog.
     */
    private static SeekBar seekBar;
    private Button downBtn, middleBtn,calibrationBtn;
    private Button rollBtn, pitchBtn;

    private PopupWindow popupWindow;

    /**
     * Bound to the Looper of the thread that builds the dialog; message 1 is the delayed angle
     * re-request posted by both presets.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MyApplication.requestPTZAngle();
                    break;
            }
            return false;
        }
    });

    public PTZDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz_layout, null);
        numberTv = (TextView) contentView.findViewById(R.id.number_tv);
        seekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
        downBtn = (Button) contentView.findViewById(R.id.down_btn);
        middleBtn = (Button) contentView.findViewById(R.id.middle_btn);
        calibrationBtn = (Button) contentView.findViewById(R.id.calibration_btn);
        rollBtn = (Button) contentView.findViewById(R.id.roll_btn);
        pitchBtn = (Button) contentView.findViewById(R.id.pitch_btn);

        // Limits progress to 0..90, the same range the down (90) and middle (0) presets send.
        seekBar.setMax(90);
        MyApplication.requestPTZAngle();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                numberTv.setText(String.format("%s°", progress));
                // Only user drags are sent; setProgress from setAngle reports fromUser as false,
                // so an angle set by code updates the label without being sent back. Dragging to
                // 45 shows "45°" and sends 45.
                if (fromUser) {
                    sendData(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToDown();
                // One second after the preset is sent, message 1 triggers another angle request.
                mHandler.sendEmptyMessageDelayed(1,1000);
            }
        });

        middleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToMiddle();
                mHandler.sendEmptyMessageDelayed(1,1000);
            }
        });

        calibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCalibration();
            }
        });

        // Sized to its content; the final true makes the popup focusable so it takes input focus
        // while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void setOnRollClickListener(View.OnClickListener listener) {
        rollBtn.setOnClickListener(listener);
    }

    public void setOnPitchClickListener(View.OnClickListener listener) {
        pitchBtn.setOnClickListener(listener);
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static void sendData(int progress) {
        MyApplication.setPTZData(progress);
    }

    /**
     * Has no effect until a PTZDialog has been constructed, because seekBar stays null until then.
     */
    public static void setAngle(int progress) {
        if(seekBar != null){
            seekBar.setProgress(progress);
        }
    }

    private void sendToDown() {
        sendData(90);
    }

    private void sendToMiddle(){
        sendData(0);
    }

    private void sendCalibration() {
        // Fixed five-byte command handed unchanged to writeUDPCmd; unlike the other actions it
        // carries no angle value.
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x53, (byte) 0x54, (byte) 0x02, (byte) 0x03};
        MyApplication.getInstance().writeUDPCmd(data);
    }
}
