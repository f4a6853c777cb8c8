/*
 * A full-screen popup for editing flight limits: fence distance, flying altitude, return altitude,
 * and a novice switch that locks them to presets. Each seek bar holds an offset below
 * ALTITUDE_MIN, and the distance bar holds half the distance. Shown and sent values are therefore
 * progress+10, and for distance 2×(progress+10). Save opens a progress dialog and sends the values
 * by the route MyApplication.protocol picks: a SetParamThread for BiTe, a retrying SendSetThread,
 * RxThread observables, or an LgSettingOnSubscribe. sendSuccess() then stores the values in
 * SettingSPUtils and closes everything, while setProgressDismiss() only closes the dialog and
 * stops SetParamThread.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.rx.BiteSaveDataConsumer;
import com.valdelix.macrochip.rx.RxThread;
import com.valdelix.macrochip.rx.hy.LgSettingOnSubscribe;
import com.valdelix.macrochip.rx.vison.VisonSaveDataConsumer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.mode.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.thread.bite.SetParamThread;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.TransformationUtils;
import com.ws.maplibrary.CustomMapView;

import io.reactivex.disposables.Disposable;

public class SettingPopupWindow implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    private PopupWindow settingFlyParamPw;
    private CustomButton backBtn;
    private Switch noviceSwitch;
    private SeekBar distanceSb;
    private TextView distanceTv;
    private SeekBar altitudeSb;
    private TextView altitudeTv;
    private SeekBar returnAltitudeSb;
    private TextView returnAltitudeTv;
    private Button saveBtn;
    private TextView flightDistanceHintTv;

    private HeightlimitDialog mHeightlimitDialog;
    /**
     * Offset added to every bar's progress, so each bar's value starts at 10. For distance, the
     * half-distance starts at 10, so the smallest fence is 20.
     */
    private static int ALTITUDE_MIN = 10;

    private ProgressDialog saveFlyParamPd;

    private SetParamThread setParamThread;
    /**
     * Cleared at each non-BiTe save and set in sendSuccess(). SendSetThread reads it on its own
     * thread, hence volatile, and ends its resend loop once it is true.
     */
    private volatile boolean sendSuccess;//收到指令

    /**
     * The SHIJI resend loop compares itself to this field on every pass. Replacing the field stops
     * an older loop at its next check.
     */
    public static volatile SendSetThread sendSetThread;

    /**
     * Read once when the popup is built; it picks the language byte of the SHIJI frame.
     */
    private boolean chinese = AppUtils.isChinese();

    private SettingSPUtils settingSPUtils;

    /**
     * Set on each save click and never cleared here; callers read and reset it through isSave and
     * setSave.
     */
    private boolean isSave = false;

    /**
     * mDisposable is shared by the VISON and HY routes, so a later save of either kind overwrites
     * the earlier handle.
     */
    private Disposable mDisposable, mBiteDisposable;

    private VisonSaveDataConsumer mSaveDataConsumer;
    private BiteSaveDataConsumer mBiteSaveDataConsumer;

    public SettingPopupWindow(Context context) {
        this.context = context;
        settingSPUtils = new SettingSPUtils(context);
        // Inflated without a parent, so the popup below gives the layout its MATCH_PARENT size.
        View view = LayoutInflater.from(context).inflate(R.layout.view_setting_fly_param, null);
        backBtn = (CustomButton) view.findViewById(R.id.back_btn);
        noviceSwitch = (Switch) view.findViewById(R.id.novice_switch);
        distanceSb = (SeekBar) view.findViewById(R.id.distance_sb);
        distanceTv = (TextView) view.findViewById(R.id.distance_tv);
        altitudeSb = (SeekBar) view.findViewById(R.id.altitude_sb);
        altitudeTv = (TextView) view.findViewById(R.id.altitude_tv);
        returnAltitudeSb = (SeekBar) view.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = (TextView) view.findViewById(R.id.return_altitude_tv);
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        flightDistanceHintTv = (TextView) view.findViewById(R.id.flight_distance_hint_tv);

        // initView runs before any listener is attached, so its first setProgress calls reach no
        // callback. When show() calls it again, changed progress values do pass through
        // onProgressChanged.
        initView();
        initListener();

        // The last argument makes the popup focusable, so it receives touches and key events while
        // shown.
        settingFlyParamPw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    private void initView() {
        // The maximums give these ranges: half-distance 10..2500 (fence 20..5000), altitude
        // 10..500, and return altitude 10..120.
        distanceSb.setMax(2490);
        flightDistanceHintTv.setText(R.string.flight_distance_hint3);
        altitudeSb.setMax(490);
        returnAltitudeSb.setMax(110);

        noviceSwitch.setChecked(settingSPUtils.isNovice());
        // The stored distance is in full metres, so it is halved before the offset comes off. For
        // example, a stored 300 gives progress 140, which maps back to 150 and shows as 300.
        distanceSb.setProgress(settingSPUtils.getDistance() / 2 - ALTITUDE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - ALTITUDE_MIN);

        distanceTv.setText(settingSPUtils.getDistance() + "");
        altitudeTv.setText(settingSPUtils.getFlyAltitude() + "");
        returnAltitudeTv.setText(settingSPUtils.getReturnAltitude() + "");

        // Novice mode locks the bars. No else branch re-enables them here; the switch listener
        // does that.
        if (settingSPUtils.isNovice()) {
            distanceSb.setEnabled(false);
            altitudeSb.setEnabled(false);
            returnAltitudeSb.setEnabled(false);
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingFlyParamPw.dismiss();
            }
        });

        noviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The presets convert through the usual offsets. Distance progress 5 is a
                // half-distance of 15, which is 30 m. Altitude progress 20 is 30 m, and return
                // progress 15 is 25 m. The labels are set directly to match.
                if (isChecked) {
                    distanceSb.setEnabled(false);
                    altitudeSb.setEnabled(false);
                    returnAltitudeSb.setEnabled(false);

                    distanceSb.setProgress(15 - ALTITUDE_MIN);
                    altitudeSb.setProgress(30 - ALTITUDE_MIN);
                    returnAltitudeSb.setProgress(25 - ALTITUDE_MIN);

                    distanceTv.setText("30");
                    altitudeTv.setText("30");
                    returnAltitudeTv.setText("25");
                } else {
                    // Turning novice off needs confirmation. "No" rechecks the switch, which runs
                    // this listener again with isChecked true and reapplies the presets. "Yes"
                    // only unlocks the bars, which keep the preset values until moved.
                    AlertDialog.Builder backDialogBuilder = new AlertDialog.Builder(context);
                    backDialogBuilder.setCancelable(false);
                    backDialogBuilder.setMessage(context.getString(R.string.quit_beginner_mode_hint));
                    backDialogBuilder.setNegativeButton(context.getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            noviceSwitch.setChecked(true);
                        }
                    });
                    backDialogBuilder.setPositiveButton(context.getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            distanceSb.setEnabled(true);
                            altitudeSb.setEnabled(true);
                            returnAltitudeSb.setEnabled(true);
                        }
                    });
                    backDialogBuilder.show();
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the first save and reused afterwards; tapping outside closes it without
                // stopping any send.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(context);
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage("saving...");
                }
                saveFlyParamPd.show();
                isSave = true;

                // For BiTe the current bars go straight to SetParamThread, the distance in metres
                // as BiteSaveDataConsumer sends it. The other protocols clear sendSuccess first,
                // so the resend loop can run.
                if (MyApplication.protocol == ProtocolEnum.BiTe) {
                    // Cancelling the previous thread first keeps a single SetParamThread running
                    // when save is tapped repeatedly.
                    if (setParamThread != null) {
                        setParamThread.cancel();
                    }
                    setParamThread = null;
                    setParamThread = new SetParamThread(getDistance() * 2, getFlyAltitude(), 20);
                    setParamThread.start();
                } else {
                    sendSuccess = false;
                    sendSettingData();
                }
            }
        });

        // Built once. Confirm keeps an altitude above 120, while cancel moves the bar back to the
        // stored altitude, which also updates the label through onProgressChanged.
        mHeightlimitDialog = new HeightlimitDialog(context);
        mHeightlimitDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeightlimitDialog.dismiss();
            }
        });
        mHeightlimitDialog.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeightlimitDialog.dismiss();
                altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
            }
        });

        distanceSb.setOnSeekBarChangeListener(this);
        altitudeSb.setOnSeekBarChangeListener(this);
        returnAltitudeSb.setOnSeekBarChangeListener(this);
    }

    public void show(View view) {
        // Reloading from the stored settings on every show discards edits that were never saved.
        initView();
        settingFlyParamPw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Converts the offset progress back to the real value before any case uses it.
        progress += ALTITUDE_MIN;
        int id = seekBar.getId();
        switch (id) {
            case R.id.distance_sb:
                // The distance label is the doubled value. For example, progress 140 gives 150,
                // which is shown as "300".
                distanceTv.setText(progress * 2 + "");
                break;
            case R.id.altitude_sb:
                altitudeTv.setText(progress + "");
                // fromUser is ignored, so programmatic changes above 120 also raise the dialog.
                // The isShowing check stops it from being stacked while the bar keeps moving.
                if (progress > 120 && !mHeightlimitDialog.isShowing()) {
                    mHeightlimitDialog.show();
                }
                break;
            case R.id.return_altitude_sb:
                LogUtils.i(progress, altitudeSb.getProgress() + ALTITUDE_MIN);
                // Keeps the return altitude from exceeding the flying altitude. With altitude
                // progress 40 (50 m), dragging return to progress 60 (70 m) snaps it back to
                // progress 40 and shows "50". That setProgress re-enters this method with an
                // in-range value.
                if (progress > altitudeSb.getProgress() + ALTITUDE_MIN) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((ALTITUDE_MIN + altitudeSb.getProgress()) + "");
                } else {
                    returnAltitudeTv.setText(progress + "");
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.altitude_sb:
            case R.id.return_altitude_sb:
                // After a drag ends, the return bar is pulled down if it now sits above the
                // altitude bar. Both bars share the same offset, so comparing raw progress is
                // enough. For example, lowering altitude to progress 30 while return sits at 60
                // moves return to 30.
                if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((ALTITUDE_MIN + altitudeSb.getProgress()) + "");
                }
                break;
        }
    }

    /**
     * Returns the half-distance. Every sender and the stored value double it; for example,
     * progress 140 gives 150 here and 300 m on the wire.
     */
    public int getDistance() {
        return distanceSb.getProgress() + ALTITUDE_MIN;
    }

    public int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    public int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + ALTITUDE_MIN;
    }

    /**
     * 收到指令，保存成功
     */
    public void sendSuccess() {
        // The map circle radius is the fence capped at 300 for the four listed device types and at
        // 100 otherwise. For example, a 250 m fence draws 250 or 100.
        int distance = getDistance() * 2;
        if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_720 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_1 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
            CustomMapView.CIRCLE_RADIUS = distance < 300 ? distance : 300;
        } else {
            CustomMapView.CIRCLE_RADIUS = distance < 100 ? distance : 100;
        }
        sendSuccess = true;
        // Settings are written only here, after a successful send, so a failed save leaves the
        // stored values as they were.
        settingSPUtils.setNovice(noviceSwitch.isChecked());
        settingSPUtils.setDistance(distance);
        settingSPUtils.setFlyAltitude(getFlyAltitude());
        settingSPUtils.setReturnAltitude(getReturnAltitude());
        if (saveFlyParamPd != null)
            saveFlyParamPd.dismiss();
        settingFlyParamPw.dismiss();
    }

    public void setProgressMessage(String msg) {
        if (saveFlyParamPd != null)
            saveFlyParamPd.setMessage(msg);
    }

    /**
     * Writes novice, distance and altitude only; the VISON route stores the return altitude on the
     * next line itself.
     */
    public void onSaveSetting(int distance, int flyAltitude) {
        settingSPUtils.setNovice(noviceSwitch.isChecked());
        settingSPUtils.setDistance(distance);
        settingSPUtils.setFlyAltitude(flyAltitude);
    }

    public void setProgressDismiss() {
        if (saveFlyParamPd != null)
            saveFlyParamPd.dismiss();
        // Only the BiTe SetParamThread is stopped here. A SHIJI loop ends by itself after its
        // tries, and the Rx subscriptions are left as they are.
        if (setParamThread != null) {
            setParamThread.cancel();
            setParamThread = null;
        }
    }

    public void sendSettingData() {
        if (MyApplication.protocol == ProtocolEnum.SHIJI) {
            // At most one active resend loop. A save while a loop is running replaces it; the old
            // loop stops at its next check.
            synchronized (SettingPopupWindow.class) {
                sendSetThread = new SendSetThread();
                sendSetThread.start();
            }
        } else if (MyApplication.protocol == ProtocolEnum.VISON) {
            // The consumer reads settingSPUtils: the bars' values are stored there first.
            onSaveSetting(getDistance() * 2, getFlyAltitude());
            settingSPUtils.setReturnAltitude(getReturnAltitude());
            mSaveDataConsumer = new VisonSaveDataConsumer();
            mSaveDataConsumer.setDistanceMultiple(20);
            mSaveDataConsumer.setSettingBean(settingSPUtils);
            mDisposable = RxThread.getInstance().getObservable(1L, 8L, 0L, 1000L).subscribe(mSaveDataConsumer);
        } else if (MyApplication.protocol == ProtocolEnum.BiTe) {
            mBiteSaveDataConsumer = new BiteSaveDataConsumer();
            mBiteSaveDataConsumer.setSettingBean(settingSPUtils);
            mBiteDisposable = RxThread.getInstance().getObservable(1L, 4L, 0L, 1500L).subscribe(mBiteSaveDataConsumer);
        } else if (MyApplication.protocol == ProtocolEnum.HY) {
            // HY gets the altitude and the full fence distance in metres.
            LgSettingOnSubscribe setting = new LgSettingOnSubscribe(getFlyAltitude(), getDistance() * 2);
            mDisposable = RxThread.getInstance().createObservable(setting).subscribe();
        }
    }

    /**
     * The private constructor means only sendSettingData starts this thread, and always while
     * holding the class lock.
     */
    public class SendSetThread extends Thread {

        private SendSetThread() {
        }

        @Override
        public void run() {
            int count = 0;
            // Sends at most five frames, 2 s apart (about 10 s in total). It stops early once
            // sendSuccess is set or a newer loop has replaced this one.
            while (count++ < 5 && !sendSuccess && sendSetThread == this) {
                // Twelve-byte frame: four fixed leading bytes, then the values, then a checksum in
                // the last byte. The values are read from the bars on every pass, so moving a bar
                // during retries changes later frames.
                byte[] parBuff = new byte[12];
                parBuff[0] = (byte) 0x5A;
                parBuff[1] = (byte) 0x56;
                parBuff[2] = (byte) 0x08;
                parBuff[3] = (byte) 0x06;

                //飞机绕飞高度
                parBuff[4] = (byte) getFlyAltitude();

                //围栏半径
                int fence = getDistance() * 2;
                // Caps the fence at 2000 m; for example, a 5000 m setting is sent as 2000.
                fence = (fence > 2000) ? 2000 : getDistance() * 2;
                // Byte 5 holds at most 250 and bytes 9–10 carry the whole fence. For example, a
                // 300 m fence sends 0xFA here and 300 in the two-byte field.
                if (fence > 250) {
                    parBuff[5] = (byte) 0xFA;
                } else {
                    parBuff[5] = (byte) fence;
                }

                //返航高度
                parBuff[6] = (byte) getReturnAltitude();

                // Flag byte chosen by the novice switch's state at send time.
                if (noviceSwitch.isChecked()) {
                    parBuff[7] = (byte) 0x2F;
                } else {
                    parBuff[7] = (byte) 0x20;
                }
                // Language byte: 1 when AppUtils reported Chinese at construction, 0 otherwise.
                if (chinese) {
                    parBuff[8] = (byte) 0x01;
                } else {
                    parBuff[8] = (byte) 0x00;
                }
                byte[] bytes = TransformationUtils.shortToByte((short) fence);
                parBuff[9] = bytes[0];
                parBuff[10] = bytes[1];
                // The checksum XORs bytes 2 through 10; the first two bytes are left out.
                parBuff[11] = (byte) (parBuff[2] ^ parBuff[3] ^ parBuff[4] ^ parBuff[5] ^ parBuff[6] ^ parBuff[7] ^ parBuff[8] ^ parBuff[9] ^ parBuff[10]);
                MyApplication.getInstance().writeTCPCmd(parBuff);
                try {
                    // An interrupt is only logged, and the loop carries on to its next try.
                    sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
            }
            // Only the current loop clears the static field.
            synchronized (SettingPopupWindow.class) {
                if (sendSetThread == this) {
                    sendSetThread = null;
                }
            }
        }
    }

    /**
     * True after any save click until a caller resets it with setSave.
     */
    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }
}
