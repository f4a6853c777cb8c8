/*
 * Runs a drone flight-control screen. It shows the live video, two joysticks, a map and many
 * toggle buttons, sends flight commands to the aircraft, and renders the telemetry that comes back
 * through data(type, bytes). The protocol chosen at startup decides which worker threads initView
 * starts. Click handlers then branch on ProtocolEnum.SHIJI versus any other protocol, and use
 * either those threads or ConvertUtils command codes. The main-thread handler myHandler carries
 * every timed reset: an action turns a button "on", then a delayed message restores it. It also
 * receives gesture and tracking results that worker threads post. View tags and a few boolean
 * fields hold toggle state that clicks and incoming packets read and write in turn. onDestroy
 * cancels the threads that were started.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.bravetra.activity.MediaActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.ws.maplibrary.location.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SoundPoolUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.rx.RxThread;
import com.valdelix.macrochip.rx.tf.TFConsumer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.dialog.PTZDialog;
import com.valdelix.macrochip.sj.gps.pro.dialog.PTZPitchDialog;
import com.valdelix.macrochip.sj.gps.pro.dialog.PTZRollDialog;
import com.valdelix.macrochip.sj.gps.pro.dialog.ZoomDialog;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.mode.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.thread.CameraThread;
import com.valdelix.macrochip.sj.gps.pro.thread.DetectorHandThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendControlThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendFollowThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendPointThread;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.thread.bite.BiteControlThread;
import com.valdelix.macrochip.sj.gps.pro.thread.bite.BiteGetParamThread;
import com.valdelix.macrochip.sj.gps.pro.thread.bite.HeartBeatThread;
import com.valdelix.macrochip.sj.gps.pro.thread.bite.PlaneInfoThread;
import com.valdelix.macrochip.sj.gps.pro.utils.ConvertUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.valdelix.macrochip.sj.gps.pro.view.EditModeView;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.PhotoAnimView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;
import com.valdelix.macrochip.sj.gps.pro.view.TFPopu;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.valdelix.macrochip.sj.gps.pro.view.VRocker;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the device-packet listener (data), the single click listener for all buttons, and the
 * phone-location listener whose fixes feed the BiTe follow and surround features.
 */
public class ControlActivity extends BasePlayActivity implements AnalysisListener, View.OnClickListener, LocationListener {
    /**
     * Static, so it lives apart from any activity instance. A new waypoint send cancels and
     * replaces it, and any type 4029 waypoint status cancels it and sets it to null.
     */
    public static SendPointThread sendPointThread;

    /**
     * Private message codes are posted only by this class to myHandler. The public codes below are
     * handled by the same switch.
     */
    private static final int NOTIFY_UPDATE_FLY_ALERT = 2006;
    private static final int NOTIFY_HIDE_FLY_ALERT = 2007;//隐藏飞行提示
    private static final int NOTIFY_TO_FLY = 2008;
    private static final int NOTIFY_TO_LAND = 2009;
    private static final int NOTIFY_TO_STOP = 2010;
    private static final int NOTIFY_PHOTO = 2012;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_CLEAN_FOLLOW_RECT = 2014;
    private static final int NOTIFY_TO_MSG_PARAM = 5003;
    private static final int NOTIFY_TO_PHOTO = 5004;

    public static final int NOTIFY_TYPE_LOW_HINT = 2031;
    public static final int NOTIFY_TYPE_BITE_LOW_HINT = 2032;
    public static final int NOTIFY_TYPE_UNLOCK = 2030;
    public static final int NOTIFY_TYPE_GPS_STATUS_IV = 2026;
    public static final int NOTIFY_TYPE_PHOTO = 2027;
    public static final int NOTIFY_TYPE_STREAM_INFO = 2018;

    /**
     * All fields annotated with BindView stay null until ButterKnife.bind runs in onCreate, so any
     * code that touches them must run after that call.
     */
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.around_btn)
    CustomButton aroundBtn;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.btn_switch_lens_rl)
    RelativeLayout btnSwitchLensRl;
    @BindView(R.id.btn_switch_lens)
    CustomButton btnSwitchLens;
    @BindView(R.id.control_layout1)
    LinearLayout controlLayout1;
    @BindView(R.id.control_layout2)
    LinearLayout controlLayout2;
    @BindView(R.id.delete_marker_btn)
    Button deleteMarkerBtn;
    @BindView(R.id.delete_single_marker_btn)
    Button deleteSingleMarkerBtn;
    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;
    @BindView(R.id.flight_record_btn)
    CustomButton flightRecordBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.gps_follow_btn)
    CustomButton gpsFollowBtn;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.left_rv)
    RockerView leftRv;
    @BindView(R.id.map_layout)
    CustomMapView mapLayout;
    @BindView(R.id.map_show_btn)
    CustomButton mapShowBtn;
    @BindView(R.id.low_power)
    Button lowPowerBtn;
    @BindView(R.id.map_type_btn)
    CustomButton mapTypeBtn;
    @BindView(R.id.map_zoom_btn)
    CustomButton mapZoomBtn;
    @BindView(R.id.marker_send_btn)
    Button markerSendBtn;
    @BindView(R.id.music_btn)
    CustomButton musicBtn;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.plane_v_iv)
    ImageView planeVIv;
    @BindView(R.id.remote_control_v_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.rec_video_btn)
    CustomButton recVideoBtn;
    @BindView(R.id.right_rv)
    RockerView rightRv;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    @BindView(R.id.show_control_btn)
    CustomButton showControlBtn;
    @BindView(R.id.show_follow_btn)
    CustomButton showFollowBtn;
    @BindView(R.id.surround_btn)
    CustomButton surroundBtn;
    @BindView(R.id.to_fly_btn)
    CustomButton toFlyBtn;
    @BindView(R.id.to_land_btn)
    CustomButton toLandBtn;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.unlock_btn)
    CustomButton unLockBtn;
    @BindView(R.id.video_time_chr)
    Chronometer videoTimeChr;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.tv_gps_status)
    TextView tvGpsStatus;
    @BindView(R.id.stream_info_tv)
    TextView streamInfoTv;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.photo_receive_tv)
    TextView photoReceiveTv;
    @BindView(R.id.vtv_camera_up_down)
    VRocker vtvCameraUpDown;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    @BindView(R.id.tv_sd)
    TextView tvSd;
    @BindView(R.id.tlog_tv)
    TextView tLogTv;
    @BindView(R.id.plane_distance_info_tv)
    TextView planeDistanceInfoTv;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.photo_anim_view)
    PhotoAnimView photoAnimView;
    @BindView(R.id.btn_zoom)
    CustomButton zoomBtn;
    @BindView(R.id.zoom_dialog)
    ZoomDialog zoomDialog;
    @BindView(R.id.btn_ptz)
    CustomButton ptzBtn;
    @BindView(R.id.btn_ptz_rl)
    RelativeLayout ptzBtnRl;
    @BindView(R.id.background_iv)
    ImageView backgroundIv;

    /**
     * Both views are built in code rather than bound. initView inserts followView into mLayout at
     * child index 1, and onCreate adds editModeView to the same layout.
     */
    private EditModeView editModeView;
    private FollowView followView;
    /**
     * Holds the surround bit from the previous type 4032 packet, so a change from 1 to 0 can be
     * detected and the surround button switched off just once.
     */
    private int lastSurroundStatus;
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, the
     * main thread. Worker threads post here to touch views safely, and every delayed reset of a
     * button goes through this queue.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj must be a String. It is trimmed, logged only when it differs from the
                // last alert, and shown in the banner for 5 s. Removing any pending hide first
                // restarts the 5 s timer, so each new alert stays up for the full time.
                case NOTIFY_UPDATE_FLY_ALERT:
                    String alertText = ((String) msg.obj).trim();
                    if (!alertText.equals(lastLog1)) {
                        addLog(alertText);
                        lastLog1 = alertText;
                    }
                    // These alerts still go to the log and still trigger the switch below, but the
                    // banner is cleared for them instead of showing the text.
                    if (alertText.equals("遥控器电压低") || alertText.equals("Remote control low voltage") || alertText.contains("manual return and landing")) {
                        planeAlertTv.setText("");
                    } else {
                        planeAlertTv.setText(alertText);
                    }
                    myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 5000);

                    // Matching is exact against the trimmed text. Each action has a Chinese and an
                    // English spelling, so both are listed.
                    switch (alertText) {
                        // Resets follow and go-home state only while the go-home button tag says a
                        // return is active. Otherwise the alert only changes the banner.
                        case "停止返航":
                        case "Stop return home":
                            if ((boolean) goHomeBtn.getTag()) {
                                setDefaultStatus();
                            }
                            break;
                        // Tears down GPS follow and image tracking in the same order as the land
                        // and go-home paths. It also writes the rotate value 64 that every
                        // track-cancel path here uses, and removes all map markers.
                        case "返回起飞点":
                        case "Return home":
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            gpsFollowBtn.setTag(false);
                            gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                            sendFollowThread.setFollow(false);
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            mapLayout.cleanAllMarker();
                            break;
                        // The remote-control battery icon can only be lowered here, to level 2. A
                        // missing tag counts as 6. With tag 5 the icon becomes level 1 artwork and
                        // the tag becomes 2; with tag 2 or less nothing changes.
                        case "遥控器电压低":
                        case "Remote control low voltage":
                            if (remoteControlVIv.getTag() == null) {
                                remoteControlVIv.setTag(6);
                            }
                            if ((int) remoteControlVIv.getTag() > 2) {
                                remoteControlVIv.setImageResource(R.drawable.ic_remote_control_1);
                                remoteControlVIv.setTag(2);
                            }
                            break;
                    }
                    break;
                case NOTIFY_HIDE_FLY_ALERT:
                    planeAlertTv.setText("");
                    break;
                // Ends the 1.5 s lockout that the gps_status_iv triple tap sets after it opens
                // SeekPlaneActivity.
                case NOTIFY_TYPE_GPS_STATUS_IV:
                    gpsStatusIv.setEnabled(true);
                    break;
                // Second half of the unlock pulse. Each unlock click disables the button and shows
                // the "on" icon; 1 s later this restores the button and writes unlock value 0.
                case NOTIFY_TYPE_UNLOCK:
                    unLockBtn.setEnabled(true);
                    unLockBtn.setBackgroundResource(R.drawable.ic_unlock_off);
                    if (sendControlThread != null) {
                        sendControlThread.setUnLockValue(0);
                    }
                    break;
                // Hides the low-power hint that type 4030 status 15 showed 5 s earlier. The
                // lowPower flag itself stays set.
                case NOTIFY_TYPE_LOW_HINT:
                    lowPowerBtn.setVisibility(View.GONE);
                    break;
                // Ends the 1 s take-off pulse: clears the control thread's take-off value and
                // re-enables the button. The non-SHIJI path also lands here; with no control
                // thread only the button resets.
                case NOTIFY_TO_FLY:
                    if (sendControlThread != null) {
                        sendControlThread.setToFlyValue(0);
                    }
                    toFlyBtn.setEnabled(true);
                    toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_off);
                    break;
                // Same 1 s pulse as take-off, for the land value and land button.
                case NOTIFY_TO_LAND:
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(0);
                    }
                    toLandBtn.setEnabled(true);
                    toLandBtn.setBackgroundResource(R.drawable.ic_to_land_off);
                    break;
                // The last step of the gesture countdown. callOnClick goes through photograph(),
                // so its 800 ms throttle applies. A white overlay then fades from 0.9 to 0 over
                // 800 ms, and the listener makes it visible only for that span.
                case NOTIFY_PHOTO:
                    photoBtn.callOnClick();
                    backgroundIv.setBackgroundColor(Color.WHITE);
                    ObjectAnimator outAni = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0f);
                    outAni.setDuration(800);
                    outAni.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            backgroundIv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backgroundIv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    outAni.start();
                    // Gesture detection resumes 1200 ms later, after the 800 ms flash has ended.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                // Calls setAction(true), the same call onResume makes. onPause passes false, and
                // the gesture messages re-arm detection through this code after a delay.
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                    }
                    break;
                // Posted 200 ms after tracking is cancelled or lost, which clears the drawn
                // tracking rectangle.
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;
                // Puts the normal photo icon back 500 ms after a successful capture. photograph
                // removes any pending copy first, so rapid shots keep the "on" icon until 500 ms
                // after the last one.
                case NOTIFY_TYPE_PHOTO:
                    photoBtn.setBackgroundResource(R.drawable.ic_photo);
                    break;
                // Fades the startup background image from 1 to 0 over 1 s. Clearing isFigure keeps
                // onUpdateFrame from posting this again. VGA2 devices post it in initView; other
                // devices post it on the first decoded frame.
                case 3004://背景淡出
                    if (backgroundIv != null) {
                        isFigure = false;
                        ObjectAnimator fadeAni = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1f, 0f);
                        fadeAni.setDuration(1000);
                        fadeAni.start();
                    }
                    break;
                // Runs 1 s after a type 8012 reply. The settings progress closes, and a
                // parameter-fetch thread starts unless one already exists. Type 8011 cancels and
                // nulls that thread, so only one runs at a time.
                case NOTIFY_TO_MSG_PARAM:
                    if (settingPopupWindow != null) {
                        settingPopupWindow.setProgressDismiss();
                    }
                    if (biteGetParamThread == null) {
                        biteGetParamThread = new BiteGetParamThread();
                        biteGetParamThread.start();
                    }
                    break;
                // Photo capture is re-enabled 1 s after recording stops. onStop of the record
                // listener disables it and schedules this.
                case NOTIFY_TO_PHOTO:
                    photoBtn.setEnabled(true);
                    ViewUtils.setEnabledByAlpha(photoBtn, true);
                    break;
                // Closes the format result popup and nulls the field. The success and failure
                // cases create a popup only while the field is null, so this makes room for the
                // next one.
                case 60007://关闭格式化结果弹窗
                    if (tfPopu != null) {
                        if (tfPopu.isShow()) {
                            tfPopu.dismiss();
                        }
                        tfPopu = null;
                    }
                    break;
                // Hides the format progress popup and nulls it. Type 2020 creates the popup only
                // when the field is null, so a later format can show it again.
                case 60008://隐藏格式化进度
                    if (mLoadingPopup != null && mLoadingPopup.isShow()) {
                        mLoadingPopup.dismiss();
                        mLoadingPopup = null;
                    }
                    break;
                // Shows the format-success popup only if no result popup is already up. Any
                // pending close is dropped before a new 2 s auto-close is scheduled, so the popup
                // stays for the full 2 s.
                case 60009://格式化sd 卡成功
                    if (tfPopu == null) {
                        tfPopu = (TFPopu) new XPopup.Builder(ControlActivity.this)
                                .hasShadowBg(false)
                                .asCustom(new TFPopu(ControlActivity.this));
                        tfPopu.show();
                        tfPopu.setMessage(getString(R.string.tf_format_successful));
                        tfPopu.setOnlyConfirm(true);
                        tfPopu.setConfirmListener(popup -> popup.dismiss());
                        myHandler.removeMessages(60007);
                        myHandler.sendEmptyMessageDelayed(60007, 2000);
                    }

                    break;
                // Clearing lowBitePower lets the next type 8017 packet with a level above 0 show
                // the hint again. The hint can reappear at most once per 5 s while low levels keep
                // arriving.
                case NOTIFY_TYPE_BITE_LOW_HINT://比特无人机电量低
                    lowBitePower = false;
                    lowPowerBtn.setVisibility(View.GONE);
                    break;
                // Failure twin of the success case above, with the failure text and the same 2 s
                // auto-close.
                case 60010://格式化sd 卡失败
                    if (tfPopu == null) {
                        tfPopu = (TFPopu) new XPopup.Builder(ControlActivity.this)
                                .hasShadowBg(false)
                                .asCustom(new TFPopu(ControlActivity.this));
                        tfPopu.show();
                        tfPopu.setMessage(getString(R.string.tf_format_fali));
                        tfPopu.setOnlyConfirm(true);
                        tfPopu.setConfirmListener(popup -> popup.dismiss());
                        myHandler.removeMessages(60007);
                        myHandler.sendEmptyMessageDelayed(60007, 2000);
                    }
                    break;
                // One tick of the picture-receiving animation, started from 0 in onStartAnim. The
                // percent sign is passed as a format argument rather than written into the
                // resource string.
                case 60013:
                    photoAnimProgress++;
                    if (photoAnimProgress > 100) {
                        photoAnimView.setVisibility(View.GONE);
                        photoReceiveTv.setVisibility(View.GONE);
                        photoBtn.setEnabled(true);
                        ViewUtils.setEnabledByAlpha(photoBtn, true);
                    } else {
                        photoAnimView.setProgress(photoAnimProgress);
                        photoReceiveTv.setText(getString(R.string.picture_receiving_progress, photoAnimProgress, "%"));
                        // Progress steps from 1 to 100 with 60 ms between ticks (6000 / 100),
                        // about 6 s in total. The tick that reaches 101 hides the view and
                        // re-enables the photo button.
                        myHandler.sendEmptyMessageDelayed(60013, (long) (6000 / 100f));
                    }

                    break;
                // Gesture photo countdown. A null msg.obj starts at "3". Each tick shows the digit
                // shrinking from 18x to 1x while fading out over 900 ms, then schedules the next
                // digit 1 s later: 3, 2, 1, then NOTIFY_PHOTO. The photo comes about 3 s after the
                // gesture.
                case 180501://手势拍照倒计时
                    SoundPoolUtils.play(getContext(), R.raw.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18, 1, 18, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    String num;
                    if (msg.obj == null) {
                        num = "3";
                    } else {
                        num = (String) msg.obj;
                    }
                    handCountDownTv.setText(num);
                    handCountDownTv.startAnimation(animationSet);
                    // A fresh Message is built because msg is still being dispatched and cannot be
                    // queued again.
                    Message msg1 = new Message();
                    msg1.what = 180501;
                    switch (num) {
                        case "3":
                            // The phone vibrates only on the first digit, while the countdown
                            // sound plays on every tick.
                            vibrate();
                            msg1.obj = "2";
                            myHandler.sendMessageDelayed(msg1, 1000);
                            break;
                        case "2":
                            msg1.obj = "1";
                            myHandler.sendMessageDelayed(msg1, 1000);
                            break;
                        // "1", or any other string, ends the countdown by scheduling the photo 1 s
                        // later.
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;
                // A gesture toggles recording through the button, so record start and stop both
                // follow isVideo. Detection resumes after 3 s.
                case 180502://手势录像
                    recVideoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtils.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                // msg.obj is {x, y, width, height} in the 1280x720 space built in follow(). Any
                // zero part skips the update. Dividing by the ratios maps back to view pixels:
                // with a 1920 px wide view, coefficientX is 0.667 and x 640 becomes 960.
                case 180601://跟踪框移动
                    int[] rect = (int[]) msg.obj;
                    if (rect[0] != 0 && rect[1] != 0 && rect[2] != 0 && rect[3] != 0) {
                        Rect fRect = new Rect();
                        fRect.left = (int) (rect[0] / coefficientX);
                        fRect.top = (int) (rect[1] / coefficientY);
                        fRect.right = fRect.left + (int) (rect[2] / coefficientX);
                        fRect.bottom = fRect.top + (int) (rect[3] / coefficientY);
                        followView.setFollowRect(fRect);
                        // Only the horizontal centre of the target feeds the PID. The rotate it
                        // returns is sent only while isFollow is set and a control thread exists.
                        int xCenter = rect[0] + rect[2] / 2;
                        int xRotate = FollowUtils.getPidRotate(xCenter);
                        if (isFollow && sendControlThread != null) {
                            sendControlThread.setRotate(xRotate);
                        }
                    }
                    break;
                case 180602://单次跟踪成功
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                // Track lost, posted by the tracker or by FollowView.onError. Rotation goes back
                // to 64, the PID resets, and the rectangle clears 200 ms later. The track thread
                // itself stays alive, so the user can pick a new target.
                case 180600://跟踪失败
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;

            }
        }
    };
    /**
     * Lets the "card needs formatting" prompt of type 2024 appear once. A format result, 2021 or
     * 2022, sets it true again.
     */
    private boolean isFirstFormat = true;
    private LoadingPopupView mLoadingPopup;
    private TFPopu tfPopu;
    private AlertDialog onErrorDialog;
    /**
     * Only the most recent SD-card request is kept. Each requestSdInfo or onFormatTF call
     * overwrites it, and onDestroy disposes whatever it holds then.
     */
    private Disposable mRequestDisposable;
    /**
     * Each step moves the scale by 0.2 and then clamps to the limits. Starting at 1.1, a zoom-in
     * gives 0.9, which is clamped to 1.0. Starting at 4.9, a zoom-out gives 5.1, which is clamped
     * to 5.0. The clamp also absorbs float drift from repeated 0.2 steps.
     */
    ZoomDialog.OnZoomListener onZoomListener = new ZoomDialog.OnZoomListener() {
        @Override
        public void onZoomIn() {
            if (mScaleFactor > MIN_SCALE_FACTOR) {
                mScaleFactor -= 0.2f;
            }
            if (mScaleFactor < MIN_SCALE_FACTOR) {
                mScaleFactor = MIN_SCALE_FACTOR;
            }
            FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
        }

        @Override
        public void onZoomOut() {
            if (mScaleFactor < MAX_SCALE_FACTOR) {
                mScaleFactor += 0.2f;
            }
            if (mScaleFactor > MAX_SCALE_FACTOR) {
                mScaleFactor = MAX_SCALE_FACTOR;
            }
            FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
        }
    };
    /**
     * Recording callbacks are the only place isVideo is set during normal recording. The rec
     * button, gesture 180502, packet 2009 and onPause all read this flag to decide start or stop.
     */
    OnRecordListener onRecordListener = new OnRecordListener() {
        @Override
        public void onStart() {
            isVideo = true;
            requestSdInfo(1);
            ViewUtils.setEnabledByAlpha(photoBtn, false);
            ViewUtils.setEnabledByAlpha(albumBtn, false);
            ViewUtils.setEnabledByAlpha(vrBtn, false);
            ViewUtils.setEnabledByAlpha(revBtn, false);
            videoTimeChr.setVisibility(View.VISIBLE);
            videoTimeChr.setBase(SystemClock.elapsedRealtime());
            videoTimeChr.start();

            // The cast only works if anim_reco is an animation-list drawable. The frame animation
            // runs until onStop swaps in the static icon.
            recVideoBtn.setBackgroundResource(R.drawable.anim_reco);
            AnimationDrawable anim = (AnimationDrawable) recVideoBtn.getBackground();
            anim.start();
        }

        // Photo stays disabled for 1 s after recording stops, until NOTIFY_TO_PHOTO re-enables it.
        // Album, VR and rev come back at once.
        @Override
        public void onStop() {
            isVideo = false;
            requestSdInfo(1);
            photoBtn.setEnabled(false);
            ViewUtils.setEnabledByAlpha(photoBtn, false);
            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_PHOTO, 1000);
            ViewUtils.setEnabledByAlpha(albumBtn, true);
            ViewUtils.setEnabledByAlpha(vrBtn, true);
            ViewUtils.setEnabledByAlpha(revBtn, true);
            recVideoBtn.setBackgroundResource(R.drawable.ic_video_off);
            videoTimeChr.setVisibility(View.INVISIBLE);
            videoTimeChr.stop();
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);

        }
    };
    private LocationUtils mLocationUtils;
    private SendControlThread sendControlThread;//摇杆线程
    private DetectorHandThread detectorHandThread;//手势识别线程
    private SendFollowThread sendFollowThread;//跟随飞行线程
    /**
     * Unlock state used only by the non-SHIJI branch. Each tap flips it and sends command 1 for
     * true or 2 for false.
     */
    private boolean isUnlock;//手机解锁标志
    private SharedPreferencesUtils sharedPreferencesUtils;
    private long mExitTime;//退出时间
    private long mPhotographLastTime;//拍照点击间隔记录
    /**
     * Filled from R.array.prompt in initView. Type 4031 indexes it with values 0 to 6, so the
     * array needs at least seven entries.
     */
    private String[] prompt;
    private AlertDialog promptDialog;
    /**
     * Each lastLog field remembers the last text written to the log for one stream: lastLog1
     * alerts, lastLog2 voltages, lastLog3 the distance line, lastLog4 the position line. Identical
     * repeats are filtered out.
     */
    private String lastLog1;
    private String lastLog2;
    private String lastLog3;
    private String lastLog4;
    /**
     * Counts repeats that were filtered. When a counter reaches 20 the same text is logged anyway
     * and the count restarts, so steady values still appear about every 20 packets.
     */
    private int filterLogCount2;
    private int filterLogCount3;
    private SettingPopupWindow settingPopupWindow;//设置
    private TrackThread trackThread;//跟踪线程
    /**
     * Ratio of video pixels (1280x720) to view pixels. It stays 0 until the first tracking
     * selection computes it, and follow() recomputes only while either ratio is 0.
     */
    private double coefficientX = 0;//视频与控件坐标比例
    private double coefficientY = 0;
    /**
     * Rolling window of the last three status bytes (data[8]) from type 4037. Three 0x0F in a row
     * reset the telemetry text to zeros.
     */
    private List<Byte> flyInfoDistanceStats = new ArrayList<>();
    private float flyInfoPlaneV;
    private float flyInfoControlV;
    /**
     * 0 means no position has arrived. isFlying, the take-off marker and the map updates all skip
     * when either coordinate is 0.
     */
    private double nowPlaneLon = 0;//飞机经度
    private double nowPlaneLat = 0;//飞机纬度
    private float nowPlaneAngle = 0;//飞机角度
    /**
     * Time of the previous tap on the GPS icon, used with gpsButtonClickCount to detect three
     * taps, each within 1 s of the one before.
     */
    private long gpsButtonClickTime = 0;//跳转搜索飞机取点间隔
    private int gpsButtonClickCount;
    private boolean isFollow = false;//特征点跟踪
    private boolean lowPower = false;
    protected boolean isCameraZoom = false;//是否显示变焦
    /**
     * Last value from type 4034. It indexes GPS_STATUS_RES and appears in the position log line.
     */
    private int gpsStatus = 0;
    /**
     * Four GPS icons, indexed directly by the type 4034 value or by the count buckets of type
     * 8002.
     */
    private static final int[] GPS_STATUS_RES = new int[]{
            R.drawable.ic_gps_0, R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5
    };
    /**
     * For these three flags, true means idle, so the next tap starts the feature; false means it
     * is running, so the next tap cancels with command 6.
     */
    private boolean isBiteFollow = true;
    private boolean isBack = true;//一键返航
    private boolean isAround = true;//环绕
    private boolean isPoint = true;//航点

    //飞行记录
    private FlightDao flightDao;
    /**
     * Record of the current flight. It is created on take-off or on the first type 8004 packet,
     * keeps the largest distance, altitude and speed seen, and is saved and set to null when the
     * flight stops.
     */
    private FlightBean flightBean;
    private HeartBeatThread heartBeatThread;
    private PlaneInfoThread planeInfoThread;
    private static final float PHOTO_ANIM_TIME = 6000;
    private int photoAnimProgress;
    /**
     * Starts true in initView, so the first decoded frame triggers the background fade. Message
     * 3004 clears it again.
     */
    private boolean isFigure = false;
    /**
     * Tilt values from type 4036. They are only written into the position log line.
     */
    private int planeYAngle = 0;//俯仰角度
    private int planeXAngle = 0;//左右角度
    /**
     * Latest phone fix from LocationUtils, null before the first fix. BiTe follow and surround
     * refuse to start unless it exists with accuracy of 10 or less.
     */
    private Location mLocation;
    private BiteFollowThread biteFollowThread;
    private BiteControlThread biteControlThread;
    private BiteGetParamThread biteGetParamThread;
    private boolean lowBitePower = false;//比特无人机低电量
    /**
     * Counts the settings requests of type 4030 status 1, so settings are re-sent only once per
     * batch of requests.
     */
    private int setCount = 0;
    /**
     * Set when type 2020 opens the progress popup. The format result packets post their popups
     * only after it is set.
     */
    private boolean isSDFormat = false;
    private boolean isVideo = false;
    /**
     * Whole-number height from type 8004. It becomes the altitude for non-SHIJI waypoint and
     * surround commands.
     */
    private int mFlyHeight;
    //画面缩放
    private float mScaleFactor = 1.0f;
    /**
     * Public limits for mScaleFactor, used by the zoom dialog callbacks and by btn_zoom, which
     * resets the scale to the minimum.
     */
    public float MAX_SCALE_FACTOR = 5.0f;
    public float MIN_SCALE_FACTOR = 1.0f;
    /**
     * Gimbal angle sent through CameraThread. The rocker changes it one step at a time within 0 to
     * 90, and type 4038 overwrites it with the aircraft's value.
     */
    private int mAngle = 0;//云台角度
    /**
     * Accumulated video pan, changed by 0.05 per move event in GestureDetectorListener and passed
     * to FunctionHelper.setTranslation.
     */
    private float mTranslationX = 0;
    private float mTranslationY = 0;

    /**
     * The order matters. Views are bound before initView uses them. The analysis listener is
     * registered only after the worker threads exist. Stored settings are pushed to the aircraft
     * once, and touch zoom with the pan listener is enabled last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The photo-animation flag is set before super.onCreate runs.
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        editModeView = new EditModeView(this);
        mLayout.addView(editModeView);
        initView();
        initListener();
        initYuvListener();
        MyApplication.getInstance().setAnalysisListener(this);
        if (settingPopupWindow == null) {
            settingPopupWindow = new SettingPopupWindow(getContext());
        }
        // Sends the saved settings once at start. Type 4030 status 1 requests later re-send them
        // through the same call.
        settingPopupWindow.sendSettingData();
        setTouchZoomScale(true);
        initTouchZoom(new GestureDetectorListener());
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Builds the dynamic views, wires every click to onClick, starts the protocol-specific
        // threads and hides buttons that the device or drone type does not support.
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        followView = new FollowView(getContext());
        // Inserted at index 1, above the first child, and sized -1 by -1, which is MATCH_PARENT in
        // both directions, so the tracking rectangle covers the whole video.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(-1, -1));//第一层动态添加
        mLocationUtils = new LocationUtils(getContext());
        mLocationUtils.setLocationListener(this);


        isFigure = true;

        backBtn.setOnClickListener(this);
        showControlBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        vrBtn.setOnClickListener(this);
        revBtn.setOnClickListener(this);
        showFollowBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        recVideoBtn.setOnClickListener(this);
        toFlyBtn.setOnClickListener(this);
        toLandBtn.setOnClickListener(this);
        // Buttons that toggle by tag get a starting value here. Later code unboxes getTag()
        // directly, and a null tag would throw on that cast.
        goHomeBtn.setTag(false);
        goHomeBtn.setOnClickListener(this);
        detectorHandBtn.setOnClickListener(this);
        trackBtn.setTag(false);
        trackBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        flightRecordBtn.setOnClickListener(this);
        mapShowBtn.setOnClickListener(this);
        mapZoomBtn.setTag(false);
        mapZoomBtn.setOnClickListener(this);
        deleteMarkerBtn.setOnClickListener(this);
        deleteSingleMarkerBtn.setOnClickListener(this);
        markerSendBtn.setOnClickListener(this);
        gpsFollowBtn.setTag(false);
        // A second tag keyed by the button id marks a change made by the user that the aircraft
        // has not yet confirmed. Type 194 reads it to decide whether to show the accuracy toast,
        // then clears it.
        gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
        gpsFollowBtn.setOnClickListener(this);
        mapTypeBtn.setTag(0);//0:普通地图 1:卫星地图
        mapTypeBtn.setOnClickListener(this);
        gpsStatusIv.setOnClickListener(this);
        // Both joysticks report values from 0 to 255 on each axis, and the control threads read
        // them directly.
        leftRv.setMaxY(255);
        leftRv.setMaxX(255);
        rightRv.setMaxY(255);
        rightRv.setMaxX(255);

        editModeView.setVisibility(View.GONE);

        remoteControlVIv.setOnClickListener(this);
        surroundBtn.setOnClickListener(this);
        unLockBtn.setOnClickListener(this);
        musicBtn.setOnClickListener(this);
        btnSwitchLens.setOnClickListener(this);
        ptzBtn.setOnClickListener(this);
        // Asks for SD-card capacity at start. The reply comes back to data() as type 2018, 2019 or
        // 2023.
        requestSdInfo(3);
        tvSd.setOnClickListener(this);

        zoomBtn.setOnClickListener(this);
        zoomDialog.setOnZoomListener(onZoomListener);
        prompt = getResources().getStringArray(R.array.prompt);
        //比特以及世纪服务线程
        //如果是比特协议

        if (MyApplication.protocol == ProtocolEnum.BiTe) {

            // The BiTe protocol runs three threads: joystick control, heartbeat and aircraft info.
            // sendControlThread and sendFollowThread stay null on this path.
            biteControlThread = new BiteControlThread(leftRv, rightRv);
            biteControlThread.start();//比特摇杆控制线程
            heartBeatThread = new HeartBeatThread();
            heartBeatThread.start();//比特心跳包
            planeInfoThread = new PlaneInfoThread();
            planeInfoThread.start();//比特飞机信息线程
        } else {
            // Other protocols use the follow thread, which starts phone location at once, and the
            // joystick thread. Both are created only if not already present.
            if (sendFollowThread == null) {
                sendFollowThread = new SendFollowThread(getContext());
            }
            sendFollowThread.startLocation();
            if (sendControlThread == null) {
                sendControlThread = new SendControlThread(leftRv, rightRv);
                sendControlThread.start();
            }
        }
        //音控界面

        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });

        //如果开启光流模式,则显示光流模式切换按钮
        if (MyApplication.isOpticalFlow()) {
            btnSwitchLensRl.setVisibility(View.VISIBLE);
        } else {
            btnSwitchLensRl.setVisibility(View.GONE);
        }

        // The gimbal (PTZ) button appears only for drone type 3. Drone type 2 instead shows the
        // camera rocker with the control panels.
        if (MyApplication.drone == 3) {
            ptzBtnRl.setVisibility(View.VISIBLE);
        } else {
            ptzBtnRl.setVisibility(View.GONE);
        }

        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2 || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320 || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
            myHandler.sendEmptyMessage(3004);
        }

        // On HI2K and HI25K devices a saved picture triggers a preview with a simulated receive
        // bar. onStartAnim resets progress to 0, disables the photo button and starts the 60013
        // ticks, which re-enable it after about 6 s.
        if (PlayInfo.deviceType == PlayInfo.DeviceType.HI2K || PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
            TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {
                @Override
                public void onStartAnim(Bitmap bitmap) {
                    photoAnimProgress = 0;
                    ViewUtils.setEnabledByAlpha(photoBtn, false);
                    photoAnimView.setVisibility(View.VISIBLE);
                    photoReceiveTv.setVisibility(View.VISIBLE);
                    photoAnimView.setProgress(0);
                    photoAnimView.setImageBitmap(bitmap);
                    photoReceiveTv.setText(null);
                    myHandler.sendEmptyMessage(60013);
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onProgress(int progress) {

                }
            });
            btnSwitchLensRl.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Each map tap adds a marker. The markers in order become the waypoint list sent by
        // marker_send_btn.
        mapLayout.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat latLng) {
                mapLayout.addMarker(latLng);
            }
        });


        // Each callback moves the angle by exactly one degree, whatever the progress value:
        // direction 1 down, direction 2 up, clamped to 0..90. At 90 with direction 2 the angle
        // stays 90 but the command is still sent.
        vtvCameraUpDown.setProgressChangedListener(new VRocker.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, int direction) {
                LogUtils.d("direction", direction);
                if (direction == 1) {
                    if (mAngle <= 0) {
                        mAngle = 0;
                    } else {
                        mAngle = mAngle - 1;
                    }
                    CameraThread.sendCmd(mAngle);
                } else if (direction == 2) {
                    if (mAngle >= 90) {
                        mAngle = 90;
                    } else {
                        mAngle = mAngle + 1;
                    }

                    CameraThread.sendCmd(mAngle);
                }
            }
        });

    }


    /**
     * Called with every decoded YUV frame. The frame goes to the gesture and tracking threads when
     * they exist, the recording state goes to the gesture thread, and the first frame starts the
     * background fade.
     */
    @Override
    public void onUpdateFrame(int width, int height, byte[] data) {
        super.onUpdateFrame(width, height, data);
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(data, width, height);
            detectorHandThread.setRecording(isVideo);
        }
        if (trackThread != null) {
            trackThread.setYuvInfo(data, width, height);
        }
        if (isFigure) {
            isFigure = false;
            myHandler.sendEmptyMessage(3004);
        }

    }


    /**
     * 初始化YUV监听
     */
    private void initYuvListener() {


        // The selection arrives in view pixels and is scaled to the 1280x720 video space before
        // the tracker gets it. For a 1920x1080 view the ratios are 0.667, so a box at x 960 y 540
        // starts at 640, 360.
        followView.setOnFollowListener(new FollowView.OnFollowListener() {

            @Override
            public void follow(int x, int y, int width, int height) {
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / contentView.getWidth();
                    coefficientY = 720f / contentView.getHeight();
                }
                //计算当前组件和视频比列
                int pointX = (int) (x * coefficientX);
                int pointY = (int) (y * coefficientY);
                int pointWidth = (int) (width * coefficientX);
                int pointHeight = (int) (height * coefficientY);
                LogUtils.i("开始跟随", pointX, pointY, pointWidth, pointHeight);
                int[] rect = new int[]{pointX, pointY, pointWidth, pointHeight};
                // Tracker rectangle updates (180601) send rotate commands only while this is true.
                // A lost track (180600) sets it false.
                isFollow = true;
                if (trackThread != null) {
                    trackThread.setFollowData(rect);
                }
            }

            @Override
            public void onError() {
                myHandler.sendEmptyMessage(180600);
            }
        });
        // A new touch first stops the current tracking target. Returning false leaves the event to
        // FollowView, so it can draw the new selection.
        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackThread != null) {
                        trackThread.setFollow(false);//特征点跟踪
                    }
                }
                return false;
            }
        });
    }

    /**
     * One dispatcher for every button, chosen by view id. Many branches first open a
     * slide-to-unlock dialog and act only in its onSuccess.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //相册
            case R.id.album_btn:
                // Leaving for the album or the flight record also finishes this screen. onDestroy
                // then cancels every worker thread and finish advances the plane index.
                startActivity(MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;
            //返回
            case R.id.back_btn:
                finish(); //finish()销毁当前页面
                break;

            // The button is disabled from the switch's onStart until its onEnd, so repeated taps
            // cannot overlap. The 5000 is passed through to FunctionHelper unchanged.
            case R.id.btn_switch_lens:
                FunctionHelper.switchCamera(new OnSwitchCameraListener() {
                    @Override
                    public void onStart() {
                        ViewUtils.setEnabledByAlpha(btnSwitchLens, false);
                    }

                    @Override
                    public void onEnd() {
                        ViewUtils.setEnabledByAlpha(btnSwitchLens, true);
                    }
                }, 5000);
                break;
            //云台
            case R.id.btn_ptz:
                // A chooser dialog opens either the pitch or the roll dialog. It dismisses itself
                // first, and both dialogs anchor to contentView.
                PTZDialog ptzDialog = new PTZDialog(getContext());
                ptzDialog.setOnPitchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ptzDialog.dismiss();
                        PTZPitchDialog pitchDialog = new PTZPitchDialog(getContext());
                        pitchDialog.show(contentView);
                    }
                });
                ptzDialog.setOnRollClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ptzDialog.dismiss();
                        PTZRollDialog pitchDialog = new PTZRollDialog(getContext());
                        pitchDialog.show(contentView);
                    }
                });
                ptzDialog.show(contentView);
                break;
            //控制布局
            case R.id.show_control_btn:
                // Hiding the controls turns touch zoom on and showing them turns it off, so pinch
                // and pan on the video work only while joysticks are hidden. Drone type 2 also
                // hides or shows its camera rocker.
                if (ViewUtils.isVisible(controlLayout1)) {
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    unLockBtn.setVisibility(View.GONE);
                    leftRv.setVisibility(View.INVISIBLE);
                    rightRv.setVisibility(View.INVISIBLE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_off);
                    setTouchZoomScale(true);
                    if (MyApplication.drone == 2) {
                        vtvCameraUpDown.setVisibility(View.INVISIBLE);
                    }

                } else {
                    controlLayout1.setVisibility(View.VISIBLE);
                    controlLayout2.setVisibility(View.VISIBLE);
                    unLockBtn.setVisibility(View.VISIBLE);
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                    setTouchZoomScale(false);
                    if (MyApplication.drone == 2) {
                        vtvCameraUpDown.setVisibility(View.VISIBLE);
                    }
                }
                break;
            //显示跟随布局
            case R.id.show_follow_btn:
                if (ViewUtils.isVisible(gpsFollowBtn)) {
                    gpsFollowBtn.setVisibility(View.GONE);
                    trackBtn.setVisibility(View.GONE);
                } else {
                    gpsFollowBtn.setVisibility(View.VISIBLE);
                    trackBtn.setVisibility(View.VISIBLE);
                }
                break;
            //拍照
            case R.id.photo_btn:
                photograph();
                break;
            //录像
            case R.id.rec_video_btn:
                // Start or stop is decided by isVideo, which only the record callbacks set. A tap
                // therefore means "the opposite of the last reported state".
                boolean isRecord = !isVideo;
                record(isRecord);
                break;
            //视频切换
            case R.id.rev_btn:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onEnd() {

                    }

                    @Override
                    public void onStart() {

                    }
                });
                break;
            case R.id.setting_btn:
                // The popup normally exists from onCreate; the null check covers any later case
                // where it is missing.
                if (settingPopupWindow == null) {
                    settingPopupWindow = new SettingPopupWindow(getContext());
                }
                settingPopupWindow.show(v);
                break;
            //手势识别
            case R.id.detector_hand_btn:
                // Gesture control starts only after the slide confirmation. The new thread gets
                // myHandler, which handles the gesture codes 180501 and 180502. A second tap
                // cancels and drops the thread.
                if (detectorHandThread == null) {
                    UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(getDetectorHandDialogTitle(), 13);//设置题目
                    dialog.setMessage(R.string.detector_hand_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            detectorHandThread = new DetectorHandThread(myHandler);
                            detectorHandThread.start();
                            detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on);
                        }
                    });
                    dialog.show();
                } else {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off);
                }
                break;
            //起飞(开启发动机)
            case R.id.to_fly_btn:
                // SHIJI raises the take-off value on the joystick thread; other protocols send
                // command 3. Both disable the button and schedule NOTIFY_TO_FLY after 1 s.
                if (MyApplication.protocol == ProtocolEnum.SHIJI) {
                    UnLookDialog toFlyDialog = new UnLookDialog(getContext());
                    toFlyDialog.setTitle(R.string.to_fly_dialog_title);
                    toFlyDialog.setMessage(R.string.to_fly_dialog_message);
                    toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            toFlyDialog.dismiss();
                            sendControlThread.setToFlyValue(1);
                            toFlyBtn.setEnabled(false);
                            toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_on);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                        }
                    });
                    toFlyDialog.show();
                } else {
                    UnLookDialog toFlyDialog = new UnLookDialog(getContext());
                    toFlyDialog.setTitle(R.string.to_fly_dialog_title);
                    toFlyDialog.setMessage(R.string.to_fly_dialog_message);
                    toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            toFlyDialog.dismiss();
                            ConvertUtils.getInstance().commandData(3);
                            toFlyBtn.setEnabled(false);
                            toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_on);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                        }
                    });
                    toFlyDialog.show();
                }
                break;
            //降落
            case R.id.to_land_btn:
                // SHIJI landing also cancels image tracking and rotation, then re-enables GPS
                // follow. Non-SHIJI only sends command 4 with the same 1 s button pulse.
                if (MyApplication.protocol == ProtocolEnum.SHIJI) {
                    UnLookDialog toLandDialog = new UnLookDialog(getContext());
                    toLandDialog.setTitle(R.string.to_land_dialog_title);
                    toLandDialog.setMessage(R.string.to_land_dialog_message);
                    toLandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            toLandDialog.dismiss();
                            sendControlThread.setToLandValue(1);
                            toLandBtn.setEnabled(false);
                            toLandBtn.setBackgroundResource(R.drawable.ic_to_land_on);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                            //停止跟踪
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);

                        }
                    });
                    toLandDialog.show();
                } else {
                    UnLookDialog toLandDialog = new UnLookDialog(getContext());
                    toLandDialog.setTitle(R.string.to_land_dialog_title);
                    toLandDialog.setMessage(R.string.to_land_dialog_message);
                    toLandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            toLandDialog.dismiss();
                            ConvertUtils.getInstance().commandData(4);
                            toLandBtn.setEnabled(false);
                            toLandBtn.setBackgroundResource(R.drawable.ic_to_land_on);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                        }
                    });
                    toLandDialog.show();
                }
                break;
            //一键返航
            case R.id.go_home_btn:
                // SHIJI tracks return-home by the button tag. Starting needs confirmation and
                // tears down tracking; cancelling happens at once with go-home value 0. Type 4027
                // "stop return home" and type 4030 stops also reset the tag through
                // setDefaultStatus.
                if (MyApplication.protocol == ProtocolEnum.SHIJI) {
                    if (!(boolean) goHomeBtn.getTag()) {
                        UnLookDialog dialog = new UnLookDialog(getContext());
                        dialog.setTitle(R.string.go_home_dialog_title);
                        dialog.setMessage(R.string.go_home_dialog_message);
                        dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                                goHomeBtn.setTag(true);
                                sendControlThread.setGoHome(1);
                                goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_on);
                                if (trackThread != null) {
                                    trackThread.cancel();
                                    showToast(R.string.clear_the_picture_frame);
                                }
                                trackThread = null;
                                trackBtn.setTag(false);
                                trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                                followView.setTouch(false);
                                FollowUtils.cancelPid();
                                if (sendControlThread != null) {
                                    sendControlThread.setRotate(64);
                                }
                                ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            }
                        });
                        dialog.show();
                    } else {
                        sendControlThread.setGoHome(0);
                        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
                        goHomeBtn.setTag(false);
                    }
                } else {
                    // Non-SHIJI return-home uses isBack: command 5 starts it after confirmation,
                    // and command 6 cancels it. Command 6 is also the cancel code sent for
                    // surround, waypoint and BiTe follow.
                    if (isBack) {
                        UnLookDialog dialog = new UnLookDialog(getContext());
                        dialog.setTitle(R.string.go_home_dialog_title);
                        dialog.setMessage(R.string.go_home_dialog_message);
                        dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                                ConvertUtils.getInstance().commandData(5);
                                goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_on);
                                isBack = false;
                            }
                        });
                        dialog.show();
                    } else {
                        ConvertUtils.getInstance().commandData(6);
                        isBack = true;
                        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
                    }

                }
                break;
            //图像跟踪
            case R.id.track_btn:
                // Low battery blocks starting and stopping tracking alike. The toast appears and
                // the click does nothing else.
                if (lowPower) {
                    showLowPowerToast();
                    break;
                }
                // Tracking and GPS follow exclude each other. Starting tracking dims the follow
                // button, and every cancel path re-enables it.
                if (trackThread == null) {
                    UnLookDialog trackDialog = new UnLookDialog(getContext());
                    trackDialog.setTitle(R.string.track_dialog_title, 13);
                    trackDialog.setMessage(R.string.track_dialog_message);
                    trackDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            trackDialog.dismiss();
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            trackBtn.setTag(true);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_on);
                            followView.setTouch(true);
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, false);
                        }
                    });
                    trackDialog.show();
                } else {
                    // Manual cancel uses the same teardown as landing, return-home and low power:
                    // stop the thread, clear the tag, disable touch selection, reset the PID and
                    // rotate 64, then clear the rectangle after 200 ms.
                    trackThread.cancel();
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                }
                break;
            //航点飞行
            case R.id.marker_send_btn:
                // SHIJI needs at least one marker and enough battery. Any running sender is
                // cancelled before a new one starts with the current marker list. With no markers
                // the tap does nothing.
                if (MyApplication.protocol == ProtocolEnum.SHIJI) {
                    if (lowPower) {
                        showLowPowerToast();
                        break;
                    }
                    if (!mapLayout.getAllLngLat().isEmpty()) {
                        UnLookDialog dialog = new UnLookDialog(getContext());
                        dialog.setTitle(R.string.marker_dialog_title);
                        dialog.setMessage(R.string.marker_dialog_message);
                        dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                                if (sendPointThread != null) {
                                    sendPointThread.cancel();
                                    sendPointThread = null;
                                }
                                sendPointThread = new SendPointThread(mapLayout.getAllLngLat());
                                sendPointThread.start();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Non-SHIJI waypoint flight toggles through isPoint. Starting stops BiTe
                    // follow, sends the markers with the last known height and relabels the button
                    // Cancel; the next tap sends command 6 and restores Send.
                    if (isPoint) {
                        if (!mapLayout.getAllLngLat().isEmpty()) {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.marker_dialog_title);
                            dialog.setMessage(R.string.marker_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    cancelBiteFollow();
                                    dialog.dismiss();
                                    ConvertUtils.getInstance().flyPointData(mFlyHeight, mapLayout.getAllLngLat());
                                    markerSendBtn.setText(R.string.cancel);
                                    isPoint = false;
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        ConvertUtils.getInstance().commandData(6);
                        markerSendBtn.setText(R.string.send);
                        isPoint = true;
                    }

                }

                break;
            //清除所有航点
            case R.id.delete_marker_btn:
                mapLayout.cleanAllMarker();
                break;
            //清除一个航点
            case R.id.delete_single_marker_btn:
                mapLayout.cleanLastMarker();
                break;
            //航迹记录
            case R.id.flight_record_btn:
                startActivity(MainActivity.class);
                finish();
                break;
            //连续点击跳转搜索飞机
            case R.id.gps_status_iv:
                // Opens the aircraft search after three taps, each within 1 s of the one before.
                // Taps at 0, 600 and 1100 ms count 0, 1, 2 and open it; a gap of 1 s or more
                // resets the count to 0. The icon is disabled for 1.5 s after opening.
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - gpsButtonClickTime < 1000) {
                    gpsButtonClickCount = gpsButtonClickCount + 1;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = currentClickTime;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    gpsStatusIv.setEnabled(false);
                    startActivity(SeekPlaneActivity.class);

                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_GPS_STATUS_IV, 1500);

                }
                break;
            //环绕
            case R.id.surround_btn:
                // SHIJI surround is driven by the joystick thread's surround value. A radius from
                // the dialog turns it on, a second tap turns it off, and type 4032 also turns it
                // off when the aircraft reports surround ended.
                if (MyApplication.protocol == ProtocolEnum.SHIJI) {
                    if (sendControlThread.getSurroundValue() == 0) {
                        SurroundDialog dialog = new SurroundDialog(getContext());
                        dialog.setOnInputListener(new SurroundDialog.OnInputListener() {
                            @Override
                            public void onInput(int value) {
                                sendControlThread.setSurroundRadius(value);
                                sendControlThread.setSurroundValue(1);
                                surroundBtn.setBackgroundResource(R.drawable.ic_surround_on);
                            }
                        });
                        dialog.show();
                    } else {
                        surroundBtn.setBackgroundResource(R.drawable.ic_surround_off);
                        sendControlThread.setSurroundValue(0);
                    }
                } else {
                    if (isAround) {
                        if (mLocation == null || mLocation.getAccuracy() > 10) {
                            showToast(R.string.weak_satellite_signal);
                        } else {
                            SurroundDialog dialog = new SurroundDialog(getContext());
                            dialog.setOnInputListener(new SurroundDialog.OnInputListener() {
                                @Override
                                public void onInput(int value) {
                                    cancelBiteFollow();
                                    isAround = false;
                                    // The altitude sent is at least 10. mFlyHeight 7 sends 10, 25
                                    // sends 25, and exactly 10 takes the else branch with the same
                                    // value.
                                    if (mFlyHeight > 10) {
                                        ConvertUtils.getInstance().cycleData(mFlyHeight, value, (float) mLocation.getLatitude(), (float) mLocation.getLongitude());
                                    } else {
                                        ConvertUtils.getInstance().cycleData(10, value, (float) mLocation.getLatitude(), (float) mLocation.getLongitude());
                                    }
                                    surroundBtn.setBackgroundResource(R.drawable.ic_surround_on);
                                }

                            });
                            dialog.show();
                        }
                    } else {
                        isAround = true;
                        ConvertUtils.getInstance().commandData(6);
                        surroundBtn.setBackgroundResource(R.drawable.ic_surround_off);
                    }

                }

                break;
            //解锁
            case R.id.unlock_btn:
                // SHIJI unlock is a 1 s pulse of value 1. Non-SHIJI toggles isUnlock and sends
                // command 1 to lock-in or 2 to release. Both show the "on" icon briefly, and the
                // BiTe joystick thread is told the new state.
                if (MyApplication.protocol == ProtocolEnum.SHIJI) {
                    sendControlThread.setUnLockValue(1);
                    unLockBtn.setBackgroundResource(R.drawable.ic_unlock_on);
                    unLockBtn.setEnabled(false);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                } else {
                    isUnlock = !isUnlock;
                    if (isUnlock) {
                        ConvertUtils.getInstance().commandData(1);
                        unLockBtn.setBackgroundResource(R.drawable.ic_unlock_on);
                        unLockBtn.setEnabled(false);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                    } else {
                        ConvertUtils.getInstance().commandData(2);
                        unLockBtn.setBackgroundResource(R.drawable.ic_unlock_on);
                        unLockBtn.setEnabled(false);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                    }
                    if (biteControlThread != null) {
                        biteControlThread.setUnlock(isUnlock);
                    }
                }

                break;
            //切换地图类型
            case R.id.map_type_btn:
                // Tag 0 is the normal map and 1 the satellite map. Each tap switches to the other
                // and swaps the icon.
                if ((int) mapTypeBtn.getTag() == 1) {
                    mapLayout.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    mapLayout.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
                break;
            //地图缩放(进度动画)
            case R.id.map_zoom_btn:
                // The new state is captured before the animation, so onAnimationEnd picks the icon
                // for the state it just animated to. The map width runs between 315 dp and the
                // full layout width over 500 ms, and the button stays disabled meanwhile.
                boolean tag = !(boolean) mapZoomBtn.getTag();
                mapZoomBtn.setTag(tag);
                ValueAnimator valueAnimator;
                if (tag) {
                    valueAnimator = ValueAnimator.ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
                } else {
                    valueAnimator = ValueAnimator.ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        mapLayout.getLayoutParams().width = value;
                        mapLayout.requestLayout();
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mapZoomBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapZoomBtn.setEnabled(true);
                        if (tag) {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_small);
                        } else {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_big);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                valueAnimator.setDuration(500);
                valueAnimator.start();
                break;
            //显示隐藏地图布局
            case R.id.map_show_btn:
                // The map initialises lazily on first show. The circle radius is twice the
                // distance setting, capped at 300 on 5G links and 100 otherwise: a setting of 80
                // gives 160, or 100 when not on 5G.
                if (!mapLayout.isInit()) {
                    mapLayout.init(getContext());
                }

                int distance = new SettingSPUtils(getContext()).getDistance();
                distance = distance * 2;

                if (PlayInfo.is5G()) {
                    CustomMapView.CIRCLE_RADIUS = (distance >= 300 ? 300 : distance);
                } else {
                    CustomMapView.CIRCLE_RADIUS = (distance >= 100 ? 100 : distance);
                }


                // Map lifecycle follows visibility, paused when hidden and resumed when shown. On
                // show, a take-off marker at the phone's location is added only while isFlying is
                // true and no such marker exists.
                if (ViewUtils.isVisible(mapLayout)) {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_off);
                    mapLayout.onPause();
                    mapLayout.setVisibility(View.GONE);
                } else {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_on);
                    mapLayout.onResume();
                    mapLayout.setVisibility(View.VISIBLE);
                    if (mapLayout.getMyLocation() != null && !mapLayout.isShowPlaneToFlyMarker() && isFlying()) {
                        mapLayout.showPlaneToFlyMarker(new LngLat(mapLayout.getMyLocation().getLongitude(), mapLayout.getMyLocation().getLatitude()));
                    }
                }
                break;
            //开启或关闭跟随飞行
            case R.id.gps_follow_btn:
                // SHIJI follow needs the follow thread's accuracy at 10 or less and enough
                // battery. Both on and off set the id-keyed tag to true, marking a user change
                // that type 194 will confirm and then clear.
                if (MyApplication.protocol == ProtocolEnum.SHIJI) {
                    if (!(boolean) gpsFollowBtn.getTag()) {
                        if (lowPower) {
                            showLowPowerToast();
                            break;
                        }
                        if (sendFollowThread.getAccuracy() > 10) {
                            showToast(R.string.weak_satellite_signal);
                        } else {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.gps_follow_dialog_title);
                            dialog.setMessage(R.string.gps_follow_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    sendFollowThread.setFollow(true);
                                    gpsFollowBtn.setTag(true);
                                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
                                    gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        sendFollowThread.setFollow(false);
                        gpsFollowBtn.setTag(false);
                        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                        gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                        ViewUtils.setEnabledByAlpha(trackBtn, true);
                    }
                } else {
                    // Non-SHIJI follow streams the phone's position from BiteFollowThread every
                    // 200 ms. It needs a fix with accuracy of 10 or less when started, and it
                    // disables tracking while running.
                    if (isBiteFollow) {
                        if (mLocation == null || mLocation.getAccuracy() > 10) {
                            showToast(R.string.weak_satellite_signal);
                        } else {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.gps_follow_dialog_title);
                            dialog.setMessage(R.string.gps_follow_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
                                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                                    isBiteFollow = false;
                                    biteFollowThread = new BiteFollowThread();
                                    biteFollowThread.start();
                                }
                            });
                            dialog.show();
                        }

                    } else {
                        ConvertUtils.getInstance().commandData(6);
                        cancelBiteFollow();
                    }
                }

                break;
            // Swaps the video content for the voice-control view. Its close listener in initView
            // swaps them back.
            case R.id.music_btn://音控界面
                contentView.setVisibility(View.GONE);
                editModeView.setVisibility(View.VISIBLE);
                break;
            case R.id.vr_btn:
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr_on);
                    }

                    @Override
                    public void onClose() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr_off);
                    }
                });
                break;
            // Formatting the card starts only after the user confirms; cancel does nothing.
            case R.id.tv_sd:
                new XPopup.Builder(getContext())
                        .asConfirm(getString(R.string.tf_format), getString(R.string.tf_hint), getString(R.string.cancel), getString(R.string.confirm),
                                () -> {
                                    onFormatTF();
                                }, () -> {
                                }, false)
                        .show();
                break;
            case R.id.btn_zoom:
                // Every tap resets the picture to the minimum scale, then toggles the zoom dialog.
                // Touch zoom is enabled while the dialog is shown and disabled when it closes.
                mScaleFactor = MIN_SCALE_FACTOR;
                FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
                if (isCameraZoom) {
                    zoomDialog.dismiss();
                    setTouchZoomScale(false);
                } else {
                    zoomDialog.show();
                    setTouchZoomScale(true);
                }
                isCameraZoom = !isCameraZoom;
                break;
            default:
                break;
        }
    }

    /**
     * SD info is refreshed on every call, even a throttled one. A shot is taken only if more than
     * 800 ms passed since the last accepted shot: taps at 1000, 1500 and 1900 ms shoot at 1000 and
     * 1900. VGA2 devices use the default size, HI25K uses 6144x3456 and all others 4K.
     */
    private void photograph() {
        requestSdInfo(1);
        OnPhotographListener onPhotographListener = new OnPhotographListener() {
            @Override
            public void onSuccess() {
                SoundPoolUtils.play(getContext(), R.raw.mic_photograph);
                photoBtn.setBackgroundResource(R.drawable.ic_photo_on);
                myHandler.removeMessages(NOTIFY_TYPE_PHOTO);
                myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_PHOTO, 500);
            }
        };
        //拍照间隔不小于800毫秒
        long time = System.currentTimeMillis();
        if ((time - mPhotographLastTime) > 800) {
            mPhotographLastTime = time;
            if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2 || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320 || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
                FunctionHelper.photograph(onPhotographListener);
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
                FunctionHelper.photograph(MediaPixel.P_6K_6144_3456, onPhotographListener);
            } else {
                FunctionHelper.photograph(MediaPixel.P_4K, onPhotographListener);
            }

        }
    }

    /**
     * Does nothing unless BiTe follow is running. Waypoint and surround starts call it first, so
     * only one of these BiTe modes streams at a time.
     */
    private void cancelBiteFollow() {
        if (!isBiteFollow) {
            if (biteFollowThread != null) {
                biteFollowThread.cancel();
                biteFollowThread = null;
            }
            isBiteFollow = true;
            gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
            ViewUtils.setEnabledByAlpha(trackBtn, true);
        }
    }

    /**
     * 录像
     */
    private void record(boolean record) {
        // Every record request uses 1080p GL recording with the second flag false. Start and stop
        // are chosen only by the boolean.
        FunctionHelper.recordByGL(record, false, MediaPixel.P_1080, onRecordListener);
    }

    /**
     * Offers to restart recording at 1080p after an error. The first call shows a new dialog.
     * Later calls, when that dialog is hidden, stop the 4K recording and show the stored dialog
     * again; a newly built dialog is discarded.
     */
    private void onVideoError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(R.string.mobile_not_4k));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
            isVideo = true;
            FunctionHelper.recordByGL(true, false, MediaPixel.P_1080, onRecordListener);
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (onErrorDialog == null) {
            onErrorDialog = builder.show();
        } else if (!onErrorDialog.isShowing()) {
            isVideo = false;
            FunctionHelper.recordByGL(false, false, MediaPixel.P_4K, onRecordListener);
            onErrorDialog.show();
        }
    }

    /**
     * 请求设备储存信息
     */
    private void requestSdInfo(int attr) {
        // The attr value goes straight into the request. The TFConsumer(1) replies arrive in
        // data() as the TF card types.
        mRequestDisposable = RxThread.getInstance().getObservable(1, attr, 0, 100).subscribe(new TFConsumer(1));
    }

    /**
     * 格式化设备储存
     */
    private void onFormatTF() {
        // Same request channel as requestSdInfo but with other arguments and TFConsumer(2).
        // Progress and result arrive as types 2020, 2021 and 2022.
        mRequestDisposable = RxThread.getInstance().getObservable(1, 1, 0, 200).subscribe(new TFConsumer(2));
    }

    /**
     * Entry point for decoded device packets. type picks the decoder, and data's length and layout
     * depend on it. Multi-byte values are read at fixed offsets, so a shorter array than a case
     * expects throws.
     */
    @Override
    public void data(int type, byte[] data) {
        String alertText = "";
        switch (type) {
            // Confirmation of follow state. Status 0 turns follow off, and warns about accuracy
            // only if the user had just turned it on. Status 1 turns it on. Either way the
            // id-keyed tag is cleared afterwards.
            case 194://跟随状态
                int status = data[0];
                LogUtils.i("CB_TYPE_UPDATE_FLY_INFO_07", status);
                if (status == 0) {
                    if ((boolean) gpsFollowBtn.getTag(R.id.gps_follow_btn) && (boolean) gpsFollowBtn.getTag()) {
                        showCenterToast(R.string.inaccurate_accuracy);
                    }
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                    gpsFollowBtn.setTag(false);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    sendFollowThread.setFollow(false);
                } else if (1 == status) {
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
                    gpsFollowBtn.setTag(true);
                    sendFollowThread.setFollow(true);
                }
                gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
                break;
            // Resets both battery icon tags to the top level 6 and advances the stored plane
            // index, the same call finish() makes.
            case 2016:
                planeVIv.setTag(6);
                remoteControlVIv.setTag(6);
                sharedPreferencesUtils.nextPlaneIndex();
                break;
            // data[0] is bucketed into the four icons: up to 3 picks the first, 4 to 7 the second,
            // 8 to 13 the third, and anything above the fourth. The byte is signed, so raw values
            // of 128 or more read negative and fall into the first bucket.
            case 8002://卫星数量
                int theStatus = data[0];
                if (theStatus <= 3) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[0]);
                } else if (theStatus <= 7) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[1]);
                } else if (theStatus <= 13) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[2]);
                } else {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[3]);
                }
                break;
            case 2008:
                photoBtn.callOnClick();
                break;
            // 0x20 stops recording only while recording, and 0x10 starts it only while idle, so
            // repeated commands have no further effect.
            case 2009:
                Integer dataInt = (int) data[0];
                String logInfo = "录像 " + dataInt;
                LogUtils.i(logInfo);
                if (dataInt == 0x20 && isVideo) {
                    record(false);
                } else if (dataInt == 0x10 && !isVideo) {
                    record(true);
                }
                break;
            // The voltage byte becomes a float, and ElectricityUtils.newPlane picks a level from
            // it and the previous level in the tag. Levels 1 and 3 to 6 set the icon and tag; only
            // level 1 sets lowPower. Level 2 comes only from type 4030 status 15.
            case 5044://飞机电压
                byte dataByte = data[0];
                flyInfoPlaneV = ElectricityUtils.toFloat(dataByte);
                if (planeVIv.getTag() == null) {
                    planeVIv.setTag(6);
                }
                int planeIvTag = (int) planeVIv.getTag();
                switch (ElectricityUtils.newPlane(flyInfoPlaneV, planeIvTag)) {
                    case 1:
                        planeVIv.setImageResource(R.drawable.ic_plane_v_0);
                        planeVIv.setTag(1);
                        lowPower = true;
                        break;
                    case 3:
                        planeVIv.setImageResource(R.drawable.ic_plane_v_2);
                        planeVIv.setTag(3);
                        lowPower = false;
                        break;
                    case 4:
                        planeVIv.setImageResource(R.drawable.ic_plane_v_3);
                        planeVIv.setTag(4);
                        lowPower = false;
                        break;
                    case 5:
                        planeVIv.setImageResource(R.drawable.ic_plane_v_4);
                        planeVIv.setTag(5);
                        lowPower = false;
                        break;
                    case 6:
                        planeVIv.setImageResource(R.drawable.ic_plane_v_5);
                        planeVIv.setTag(6);
                        lowPower = false;
                        break;
                }
                break;
            // Logs both voltages together, with the repeat filter that still logs every 20th
            // identical line. The remote icon follows ElectricityUtils.control, and its result
            // becomes the new tag, so the next call sees the level just shown.
            case 5045: // 遥控电压
                byte controlVDataByte = data[0];
                flyInfoControlV = ElectricityUtils.toFloat(controlVDataByte);
                alertText = "飞机电压=" + flyInfoPlaneV + "    遥控电压=" + flyInfoControlV;
                if (!alertText.equals(lastLog2)) {
                    addLog(alertText);
                    lastLog2 = alertText;
                } else {
                    filterLogCount2 = filterLogCount2 + 1;
                    if (filterLogCount2 >= 20) {
                        filterLogCount2 = 0;
                        addLog(alertText);
                        lastLog2 = alertText;
                    }
                }
                if (remoteControlVIv.getTag() == null) {
                    remoteControlVIv.setTag(6);
                }
                int remoteControlIvTag = (int) remoteControlVIv.getTag();
                switch (ElectricityUtils.control(flyInfoControlV, remoteControlIvTag)) {
                    case 1:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_0);
                        break;
                    case 2:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_1);
                        break;
                    case 3:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_2);
                        break;
                    case 4:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_3);
                        break;
                    case 5:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_4);
                        break;
                    case 6:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_5);
                        break;
                }
                remoteControlVIv.setTag(ElectricityUtils.control(flyInfoControlV, remoteControlIvTag));
                break;
            // Four signed 16-bit fields, each in tenths: distance, vertical speed, height, speed.
            // A raw 123 becomes 12.3. The flight record is created if needed and keeps the largest
            // distance, height and speed seen.
            case 8004://比特飞行信息
                float fly_distance = (float) (ConvertUtils.byte2Short2(new byte[]{data[0], data[1]}) / 10.0);
                float fly_verticalSpeed = (float) (ConvertUtils.byte2Short2(new byte[]{data[2], data[3]}) / 10.0);
                float fly_hight = (float) (ConvertUtils.byte2Short2(new byte[]{data[4], data[5]}) / 10.0);
                mFlyHeight = (int) fly_hight;
                float fly_speed = (float) (ConvertUtils.byte2Short2(new byte[]{data[6], data[7]}) / 10.0);
                String str_alertText = String.format("D:%s H:%s DS:%s VS:%s", fly_distance, fly_hight, fly_speed, fly_verticalSpeed);
                planeDistanceInfoTv.setText(str_alertText);
                initFlightBean();
                if (fly_distance > flightBean.getDistance()) {
                    flightBean.setDistance(fly_distance);
                }
                if (fly_hight > flightBean.getAltitude()) {
                    flightBean.setAltitude(fly_hight);
                }
                if (fly_speed > flightBean.getSpeed()) {
                    flightBean.setSpeed(fly_speed);
                }
                break;
            // The value from ConvertUtils.getHeight4 picks the mode text. Values 3 and 5 also save
            // the flight record. The banner clears after 2 s, and each packet restarts that timer.
            case 8005://比特飞行模式
                if (ConvertUtils.getHeight4(data[0]) == 3) {
                    saveFlightBean();//保存飞行信息到本地
                    planeAlertTv.setText(R.string.return_mode);
                } else if (ConvertUtils.getHeight4(data[0]) == 6) {
                    planeAlertTv.setText(R.string.point_mode);
                } else if (ConvertUtils.getHeight4(data[0]) == 7) {
                    planeAlertTv.setText(R.string.follow_mode);
                } else if (ConvertUtils.getHeight4(data[0]) == 8) {
                    planeAlertTv.setText(R.string.cycle_mode);
                } else if (ConvertUtils.getHeight4(data[0]) == 1) {
                    planeAlertTv.setText(R.string.hold_mode);
                } else if (ConvertUtils.getHeight4(data[0]) == 2) {
                    planeAlertTv.setText(R.string.hold_point_mode);
                } else if (ConvertUtils.getHeight4(data[0]) == 4) {
                    planeAlertTv.setText(R.string.fly_mode);
                } else if (ConvertUtils.getHeight4(data[0]) == 5) {
                    planeAlertTv.setText(R.string.down_mode);
                    saveFlightBean();//保存飞行信息到本地
                } else if (ConvertUtils.getHeight4(data[0]) == 9) {
                    planeAlertTv.setText(R.string.point_mode);
                }
                myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 2000);

                break;
            // A parameter reply stops the fetch thread. The first two 16-bit values go to the
            // settings popup; the third is read but not used.
            case 8011://收到参数数据
                if (biteGetParamThread != null) {
                    biteGetParamThread.cancel();
                    biteGetParamThread = null;
                }
                int zoomValue = ConvertUtils.getInt(new byte[]{data[0], data[1]});
                int cameraValue = ConvertUtils.getInt(new byte[]{data[2], data[3]});
                ConvertUtils.getInt(new byte[]{data[4], data[5]});
                LogUtils.d("距离 1 ", zoomValue, cameraValue);
                if (settingPopupWindow != null) {
                    settingPopupWindow.onSaveSetting(zoomValue, cameraValue);
                }
                break;
            // The progress text shows success only for 0x01. Either result schedules
            // NOTIFY_TO_MSG_PARAM 1 s later, which closes the progress and fetches the parameters
            // again.
            case 8012://设置参数返回
                if (data[0] == 0X01) //发送参数成功，收到设置信息返回成功
                {
                    if (settingPopupWindow != null) {
                        settingPopupWindow.setProgressMessage(getString(R.string.text_set_success));
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_MSG_PARAM, 1000);

                } else { //发送参数失败
                    if (settingPopupWindow != null) {
                        settingPopupWindow.setProgressMessage(getString(R.string.text_set_fail));
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_MSG_PARAM, 1000);
                }
                break;
            // Space values are divided by 1024 and shown with two decimals: 30720 and 61440 show
            // as 30.00G/60.00G. A zero total triggers another request, so the request repeats
            // until a total is reported.
            case 2018://TF卡容量
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setTextColor(Color.WHITE);
                if (BaseApplication.TF_CARD_REMAIN_SPACE != 0 || BaseApplication.TF_CARD_TOTAL_SPACE != 0) {
                    double remainSpace = BaseApplication.TF_CARD_REMAIN_SPACE / 1024.0;
                    double totalSpace = BaseApplication.TF_CARD_TOTAL_SPACE / 1024.0;
                    tvSd.setText(String.format(Locale.getDefault(), "%.2fG/%.2fG", remainSpace, totalSpace));
                }
                if (BaseApplication.TF_CARD_TOTAL_SPACE == 0) {
                    requestSdInfo(1);
                }
                break;
            case 2019://没有TF卡
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setTextColor(Color.RED);
                tvSd.setText(R.string.tf_not_card);
                break;
            // Only the first progress event of a format creates the popup and sets isSDFormat.
            // Later events find the popup present and do nothing.
            case 2020://格式化中
                if (mLoadingPopup == null) {
                    mLoadingPopup = new XPopup.Builder(getContext()).asLoading();
                    mLoadingPopup.setTitle(getString(R.string.tf_formatimg));
                    mLoadingPopup.show();
                    isSDFormat = true;
                }
                break;
            // Success refreshes capacity with attr 2 and, if the progress popup was shown, closes
            // it and posts the success popup. It also lets the next "needs format" prompt appear.
            case 2021://格式化成功
                requestSdInfo(2);
                if (isSDFormat) {
                    myHandler.sendEmptyMessage(60008);
                    myHandler.sendEmptyMessage(60009);
                }
                isFirstFormat = true;
                break;
            // Failure refreshes with attr 1, posts the failure popup under the same condition and
            // resets the prompt flag.
            case 2022://格式化失败
                requestSdInfo(1);
                if (isSDFormat) {
                    myHandler.sendEmptyMessage(60008);
                    myHandler.sendEmptyMessage(60010);
                }
                isFirstFormat = true;
                break;
            case 2023:
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setText(R.string.tf_card_plugged);
                tvSd.setTextColor(Color.RED);
                break;
            // The label turns red on every such packet, but the confirm prompt appears only while
            // isFirstFormat is true, so repeated packets do not stack dialogs.
            case 2024://TF卡需要格式化
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setTextColor(Color.RED);
                tvSd.setText(R.string.tf_need_format);
                if (isFirstFormat) {
                    new XPopup.Builder(getContext())
                            .asConfirm(getString(R.string.tf_format), "", getString(R.string.cancel), getString(R.string.confirm),
                                    () -> {
                                        onFormatTF();
                                    }, () -> {
                                    }, false)
                            .show();
                    isFirstFormat = false;
                }
                break;
            // Alert text is decoded as GBK and compared untrimmed, unlike the handler path. No
            // hide timer is posted here, so the banner keeps this text until another packet or
            // message changes it.
            case 4027://飞机提示信息
                try {
                    alertText = new String(data, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    alertText = "";
                }
                if (alertText.equals("遥控器电压低") || alertText.equals("Remote control low voltage")) {
                    planeAlertTv.setText("");
                } else {
                    planeAlertTv.setText(alertText);
                }
                planeAlertTv.setVisibility(View.VISIBLE);
                if (!alertText.equals(lastLog1)) {
                    addLog(alertText);
                    lastLog1 = alertText;
                }
                switch (alertText) {
                    case "停止返航":
                    case "Stop return home":
                        if ((boolean) goHomeBtn.getTag()) {
                            setDefaultStatus();
                        }
                        break;
                    // Same teardown as the handler's return-home case, plus clearing the tracking
                    // rectangle after 200 ms.
                    case "返回起飞点":
                    case "Return home":
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        gpsFollowBtn.setTag(false);
                        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                        sendFollowThread.setFollow(false);
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                        followView.setTouch(false);
                        FollowUtils.cancelPid();
                        if (sendControlThread != null) {
                            sendControlThread.setRotate(64);
                        }
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                        mapLayout.cleanAllMarker();
                        break;
                    case "遥控器电压低":
                    case "Remote control low voltage":
                        if (remoteControlVIv.getTag() == null) {
                            remoteControlVIv.setTag(6);
                        }
                        if ((int) remoteControlVIv.getTag() > 2) {
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_1);
                            remoteControlVIv.setTag(2);
                        }
                        break;
                }
                break;
            case 4028:
                planeAlertTv.setText("");
                break;
            // Any waypoint status stops the point sender first. Only statuses 3 (interrupted) and
            // 4 (complete) end the flight on the map; the others only toast or log.
            case 4029://航点飞行状态
                byte status0 = data[0];
                if (sendPointThread != null) {
                    sendPointThread.cancel();
                    sendPointThread = null;
                }
                if (status0 == 1) {
                    LogUtils.i("飞机收到数据");
                } else if (status0 == 2) {
                    LogUtils.i("开始飞行");
                    showToast(getString(R.string.begin_flying));
                } else if (status0 == 3) {
                    LogUtils.i("飞行中断");
                    showToast(getString(R.string.flight_interruption));
                    mapLayout.finishFlying();
                } else if (status0 == 4) {
                    LogUtils.i("飞行完成");
                    showToast(getString(R.string.flight_complete));
                    mapLayout.finishFlying();
                } else if (status0 == 5) {
                    LogUtils.i("不适合飞行");
                    showToast(getString(R.string.unsuitable_flying));
                }
                break;
            // Status 0 acknowledges settings. Status 1 is a settings request: setCount is checked
            // before it is incremented, so the first resend happens on the 51st request and then
            // every 50 after that.
            case 4030:
                byte status2 = data[0];
                if (status2 == 0) {
                    LogUtils.i("飞机收到设置数据");
                    if (settingPopupWindow != null) {
                        settingPopupWindow.sendSuccess();
                    }
                } else if (status2 == 1) {
                    LogUtils.i("情求发送设置数据");
                    if (setCount == 50) {
                        //轮询调用
                        if (settingPopupWindow == null) {
                            settingPopupWindow = new SettingPopupWindow(getContext());
                        }
                        settingPopupWindow.sendSettingData();
                        setCount = 0;
                    }
                    setCount++;
                } else if (status2 == 3) {
                    // Take-off creates the flight record and shows the take-off marker once a
                    // non-zero position is known.
                    LogUtils.i("飞机起飞");
                    initFlightBean();
                    if (0 != nowPlaneLon && 0 != nowPlaneLat) {
                        mapLayout.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                    }
                } else if (status2 == 2) {
                    // Status 2 and status 8 both save the record, reset follow and return-home
                    // state, and remove the take-off marker.
                    LogUtils.i("飞机正常停止");
                    saveFlightBean();
                    setDefaultStatus();
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (status2 == 8) {
                    LogUtils.i("飞机紧急停止");
                    saveFlightBean();
                    setDefaultStatus();
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (status2 == 15) {
                    // The hint appears only on the first low-power packet and hides after 5 s.
                    // lowPower stays true until a type 5044 packet reports level 3 or above. The
                    // battery icon drops to level 2 if it was at 2 or higher, and tracking is torn
                    // down.
                    if (!lowPower) {
                        lowPower = true;
                        lowPowerBtn.setVisibility(View.VISIBLE);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_LOW_HINT, 5000);
                    }
                    if (planeVIv.getTag() == null) {
                        planeVIv.setTag(6);
                    }
                    if ((int) planeVIv.getTag() >= 2) {
                        planeVIv.setImageResource(R.drawable.ic_plane_v_1);
                        planeVIv.setTag(2);
                    }
                    if (trackThread != null) {
                        trackThread.cancel();
                        showToast(R.string.clear_the_picture_frame);
                    }
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                }
                break;
            case 4031:
                // Values 0 to 6 choose a prompt message. -1 sets the last message and dismisses
                // the dialog. Any other value shows the dialog with whatever message it already
                // had.
                int status1 = data[0];
                if (promptDialog == null) {
                    promptDialog = new AlertDialog.Builder(getContext()).create();
                }
                if (status1 >= 0 && status1 <= 6) {
                    promptDialog.setMessage("" + prompt[status1]);
                }
                if (status1 == -1) {
                    promptDialog.setMessage("" + prompt[6]);
                    promptDialog.dismiss();
                } else {
                    promptDialog.show();
                }
                break;
            case 4032://飞行状态位
                // Status bits, high to low: bit 7 unlock, bit 6 flying, bit 2 follow and point,
                // bit 1 surround, bit 0 controller. Only the surround bit changes state here: a
                // change from 1 to 0 turns the surround button and value off.
                int status3 = data[0];
                int intUnlock = (status3 >> 7) & 1;
                int flying = (status3 >> 6) & 1;
                int intFollow = (status3 >> 2) & 1;
                int intPoint = (status3 >> 2) & 1;
                int intSurround = (status3 >> 1) & 1;
                int intController = (status3) & 1;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(intController == 1 ? "手机控制中" : "遥控器控制中");
                if (intSurround != 0) {
                    stringBuilder.append("    环绕飞行中");
                } else {
                    stringBuilder.append("");
                }
                if (intPoint != 0) {
                    stringBuilder.append("    航点飞行中");
                } else {
                    stringBuilder.append("");
                }
                if (intFollow != 0) {
                    stringBuilder.append("    跟随飞行中");
                } else {
                    stringBuilder.append("");
                }
                if (flying != 0) {
                    stringBuilder.append("    飞行中");
                } else {
                    stringBuilder.append("");
                }
                if (intUnlock != 0) {
                    stringBuilder.append("    解锁");
                } else {
                    stringBuilder.append("");
                }
                String content = stringBuilder.toString();
                if (lastSurroundStatus == 1 && intSurround == 0) {
                    surroundBtn.setBackgroundResource(R.drawable.ic_surround_off);
                    if (sendControlThread != null) {
                        sendControlThread.setSurroundValue(0);
                    }
                }
                lastSurroundStatus = intSurround;
                break;
            case 4033://飞机经纬度
                // Each coordinate is a little-endian 32-bit integer in units of 1e-7 degrees.
                // Bytes 0x80 0x96 0x98 0x00 give 10,000,000, which is 1.0. A pair where either
                // value is 0 is treated as no fix.
                nowPlaneLon = (data[0] & 0xFF | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24) / 10000000F;
                nowPlaneLat = (data[4] & 0xFF | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 24) / 10000000F;

                if (0 != nowPlaneLat && 0 != nowPlaneLon) {
                    if (ViewUtils.isVisible(mapLayout)) {
                        mapLayout.movePlane(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    }
                    // The last position is saved even while the map is hidden, and the map moves
                    // only while visible. The log line is written only when its text changes.
                    sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat);
                    String myData = "";
                    if (sendFollowThread.getMyLocation() != null) {
                        myData = String.format("坐标:[%s , %s] 精度:%s", sendFollowThread.getMyLocation().getLongitude(),
                                sendFollowThread.getMyLocation().getLatitude(), sendFollowThread.getAccuracy());
                    }
                    String planeLog = String.format("飞机坐标[%s , %s]" +
                                    "  gps信号:%s" +
                                    "  角度:%s" +
                                    "  前后倾斜角度:%s" +
                                    "  左右倾斜角度:%s" +
                                    "  手机gps信息:%s",
                            nowPlaneLon, nowPlaneLat, gpsStatus, nowPlaneAngle, planeYAngle, planeXAngle, myData);
                    if (!planeLog.equals(lastLog4)) {
                        addLog(planeLog);
                        lastLog4 = planeLog;
                    }
                }
                break;
            case 4034://gps信号
                // Levels 0 to 3 are shown as the numbers 0, 3, 9 and 15. Only values inside the
                // icon array change the icon.
                gpsStatus = data[0];
                if (gpsStatus == 0) {
                    tvGpsStatus.setText("0");
                } else if (gpsStatus == 1) {
                    tvGpsStatus.setText("3");
                } else if (gpsStatus == 2) {
                    tvGpsStatus.setText("9");
                } else if (gpsStatus == 3) {
                    tvGpsStatus.setText("15");
                }
                if (gpsStatus >= 0 && gpsStatus < GPS_STATUS_RES.length) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsStatus]);
                }
                break;
            case 4035://飞机角度
                // Big-endian, unlike the position packets. Bytes 0x01 0x2C give 300.
                nowPlaneAngle = data[1] & 0xFF | (data[0] & 0xFF) << 8;
                break;
            case 4036://倾斜角度
                // Both tilt values are signed bytes and appear only in the position log line.
                planeYAngle = data[0];
                planeXAngle = data[1];
                break;
            case 4037://距离 高度 速度
                // Four signed 16-bit values in tenths. For drone types 2 and 3 the distance is
                // stretched piecewise: 120 becomes 140, 200 becomes 350, 300 becomes 700. The
                // pieces meet at 150 (200) and 250 (500).
                float distance = ObjectUtils.byte2ToShort2(new byte[]{data[0], data[1]}) / 10f;
                float hight = ObjectUtils.byte2ToShort2(new byte[]{data[2], data[3]}) / 10f;
                float speed = ObjectUtils.byte2ToShort2(new byte[]{data[4], data[5]}) / 10f;
                float verticalSpeed = ObjectUtils.byte2ToShort2(new byte[]{data[6], data[7]}) / 10f;

                if (MyApplication.drone == 2 || MyApplication.drone == 3) {
                    if (distance > 100 && distance <= 150) {
                        distance = 100 + (distance - 100) * 2;
                    } else if (distance > 150 && distance <= 250) {
                        distance = 200 + (distance - 150) * 3;
                    } else if (distance > 250) {
                        distance = 500 + (distance - 250) * 4;
                    }
                }

                // Negative distance and speed read as 0. Height is zeroed only between -2 and 0,
                // so readings of -2 or below still show.
                if (distance < 0) {
                    distance = 0;
                }

                if (hight < 0 && hight > -2) {
                    hight = 0;
                }


                if (speed < 0) {
                    speed = 0;
                }
                // The window keeps the last three status bytes. Three 0x0F in a row show the zero
                // line that isFlying checks. A single 0x0F leaves the previous text as it was.
                if (flyInfoDistanceStats.size() >= 3) {
                    flyInfoDistanceStats.remove(0);
                }
                flyInfoDistanceStats.add(data[8]);
                if (flyInfoDistanceStats.size() >= 3 &&
                        flyInfoDistanceStats.get(0) == 0x0F &&
                        flyInfoDistanceStats.get(1) == 0x0F &&
                        flyInfoDistanceStats.get(2) == 0x0F) {
                    planeDistanceInfoTv.setText("D:0.0 H:0.0 DS:0.0 VS:0.0");
                } else {
                    if (data[8] != 0x0F) {
                        StringBuffer stringBuffer = new StringBuffer(String.format("D:%s H:%s DS:%s VS:%s", distance, hight, speed, verticalSpeed));
                        planeDistanceInfoTv.setText(stringBuffer);
                        // The hex dump is appended after the label is set, so it reaches only the
                        // log, for distances above 1200.
                        if (distance > 1200) {
                            stringBuffer.append("  byte:").append(ObjectUtils.bytesToHexString(data));
                        }
                        if (!stringBuffer.toString().equals(lastLog3)) {
                            addLog(stringBuffer.toString());
                            lastLog3 = stringBuffer.toString();
                        } else {
                            filterLogCount3 = filterLogCount3 + 1;
                            if (filterLogCount3 >= 20) {
                                filterLogCount3 = 0;
                                addLog(stringBuffer.toString());
                                lastLog3 = stringBuffer.toString();
                            }
                        }
                        // The maxima update only while a flight record exists; 4037 does not
                        // create one, unlike 8004.
                        if (flightBean != null) {
                            if (distance > flightBean.getDistance()) {
                                flightBean.setDistance(distance);
                            }
                            if (hight > flightBean.getAltitude()) {
                                flightBean.setAltitude(hight);
                            }
                            if (speed > flightBean.getSpeed()) {
                                flightBean.setSpeed(speed);
                            }
                        }
                    }
                }
                break;
            case 4038:
                // The aircraft's reported gimbal angle replaces the local value, so the next
                // rocker step starts from it.
                mAngle = data[0];
                LogRecordUtils.addLog("当前飞机舵机角度--->" + mAngle);
                break;
            case 8014://比特电量百分比
                byte byteV = data[0];
                // Percent bands choose the icon: 91 to 100, 71 to 90, 51 to 70, 41 to 50, 11 to 40
                // and 1 to 10. A value of 0, a negative byte or more than 100 leaves the icon
                // unchanged.
                if (byteV <= 100 && byteV > 90) {
                    planeVIv.setImageResource(R.drawable.ic_plane_v_5);
                } else if (byteV <= 90 && byteV > 70) {
                    planeVIv.setImageResource(R.drawable.ic_plane_v_4);
                } else if (byteV <= 70 && byteV > 50) {
                    planeVIv.setImageResource(R.drawable.ic_plane_v_3);
                } else if (byteV <= 50 && byteV > 40) {
                    planeVIv.setImageResource(R.drawable.ic_plane_v_2);
                } else if (byteV <= 40 && byteV > 10) {
                    planeVIv.setImageResource(R.drawable.ic_plane_v_1);
                } else if (byteV <= 10 && byteV > 0) {
                    planeVIv.setImageResource(R.drawable.ic_plane_v_0);
                }
                break;
            case 8015://比特飞机经纬度
                // Decoded the same little-endian way as type 4033, kept as float, and drawn with
                // heading 0.
                int longitudeIndex = 0;
                longitudeIndex |= (data[0] & 0xFF) << 0;
                longitudeIndex |= (data[1] & 0xFF) << 8;
                longitudeIndex |= (data[2] & 0xFF) << 16;
                longitudeIndex |= (data[3] & 0xFF) << 24;
                int latitudeIndex = 0;
                latitudeIndex |= (data[4] & 0xFF) << 0;
                latitudeIndex |= (data[5] & 0xFF) << 8;
                latitudeIndex |= (data[6] & 0xFF) << 16;
                latitudeIndex |= (data[7] & 0xFF) << 24;
                float longitudeB = longitudeIndex / 10000000f;
                float latitudeB = latitudeIndex / 10000000f;
                if (0 != latitudeB && 0 != longitudeB) {
                    if (ViewUtils.isVisible(mapLayout)) {
                        mapLayout.movePlane(longitudeB, latitudeB, 0);
                    }
                    sharedPreferencesUtils.savePlaneLastLocation(longitudeB, latitudeB);
                }
                break;
            case 8016://遥控器拍照录像指令
                byte recordCmd = data[0];
                // 1 starts recording and makes sure the control panels are visible; 2 stops; 3
                // takes a photo through the button, so the photo throttle applies.
                if (recordCmd == 1) {
                    record(true);
                    if (!ViewUtils.isVisible(controlLayout1)) {
                        controlLayout1.setVisibility(View.VISIBLE);
                        controlLayout2.setVisibility(View.VISIBLE);
                        showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                    }
                } else if (recordCmd == 2) {
                    record(false);
                } else if (recordCmd == 3) {
                    photoBtn.callOnClick();
                }
                break;
            case 8017://比特电量等级
                byte powerLevel = data[0];
                String powerLog = "比特电量等级===>" + (int) powerLevel;
                LogRecordUtils.addLog(powerLog);
                LogUtils.d(powerLog);
                // Any level above 0 shows the hint once. lowBitePower blocks repeats until
                // NOTIFY_TYPE_BITE_LOW_HINT clears it 5 s later.
                if (powerLevel > 0 && !lowBitePower) {
                    lowBitePower = true;
                    lowPowerBtn.setVisibility(View.VISIBLE);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_BITE_LOW_HINT, 5000);
                }
                break;
        }
    }

    private void initFlightBean() {
        // The start time is stamped only at creation, so later calls during the same flight keep
        // the first time.
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    /**
     * 保存飞行记录到本地
     */
    private void saveFlightBean() {
        // Saving sets the record to null, so the next take-off or 8004 packet starts a fresh one.
        // A second stop packet after a save finds null and only logs the error.
        if (flightBean != null) {
            if (flightDao == null) {
                flightDao = new FlightDao(getContext());
            }
            flightDao.save(flightBean);
            LogUtils.i("保存飞行记录 " + flightBean);
            flightBean = null;
        } else {
            LogUtils.e("保存飞行记录失败");
        }
    }

    /**
     * 设置默认状态
     */
    private void setDefaultStatus() {
        // Turns GPS follow and return-home off both in the UI and in the threads. It needs
        // sendFollowThread to exist, which initView creates only on the non-BiTe path.
        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
        sendFollowThread.setFollow(false);
        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
        goHomeBtn.setTag(false);
        if (sendControlThread != null) {
            sendControlThread.setGoHome(0);
        }
    }

    /**
     * 添加日志记录
     *
     * @param text
     */
    private void addLog(String text) {
        if (text != null) {
            LogRecordUtils.addLog(text);
        }
    }

    /**
     * 是否在飞行中
     */
    private boolean isFlying() {
        // Flying means the telemetry line is not the zero text that three 0x0F status bytes
        // produce, and a non-zero position has been received.
        boolean isDefaultStatus = "D:0.0 H:0.0 DS:0.0 VS:0.0".equals(planeDistanceInfoTv.getText().toString());
        return !isDefaultStatus && 0 != nowPlaneLat && 0 != nowPlaneLon;
    }

    /**
     * 震动
     */
    public void vibrate() {
        // Vibrates for 200 ms, and only when the device reports a vibrator.
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * Builds the gesture dialog title by replacing two placeholder tags with hand images. Both
     * tags are nine characters, so tag length gives each span's end. indexOf finds the first
     * occurrence, so the message must contain each tag exactly once.
     */
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan imageSpan1 = new ImageSpan(getContext(), bitmap1);
        ImageSpan imageSpan2 = new ImageSpan(getContext(), bitmap2);

        String imgTag = "[BITMAP0]";
        String imgTag1 = "[BITMAP1]";
        String message;
        if (AppUtils.isChinese()) {
            message = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作." + "右手" + imgTag + "为录像," + "右手" + imgTag1 + "为拍照";
        } else {
            message = "Warm tip:Under the adequate light circumstances, camera follows the light direction," +
                    "within 3 meters. " + imgTag + ":Take Video " + imgTag1 + ":Take Photos";
        }
        int start = message.indexOf(imgTag);
        int end = message.indexOf(imgTag1);

        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(imageSpan1, start, start + imgTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(imageSpan2, end, end + imgTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The map resumes and gesture detection re-arms each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapLayout.onResume();
        if (detectorHandThread != null) {
            detectorHandThread.setAction(true);
        }
    }

    /**
     * Recording stops when the screen leaves the foreground, and gesture detection is paused until
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapLayout.onPause();
        //如果正在录像
        if (isVideo) {
            record(false);
        }
        if (detectorHandThread != null) {
            detectorHandThread.setAction(false);
        }
    }

    //退出
    @Override
    protected void onDestroy() {
        // Unregisters the packet listener, releases the map, disposes the latest SD request and
        // clears touch zoom before cancelling each worker thread.
        super.onDestroy();
        LogUtils.i("--onDestroy--");
        MyApplication.getInstance().setAnalysisListener(null);
        mapLayout.onDestroy();
        RxThread.getInstance().dispose(mRequestDisposable);
        setTouchZoomScale(false);
        initTouchZoom(null);
        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (sendFollowThread != null) {
            sendFollowThread.cancel();
            sendFollowThread = null;
        }
        if (heartBeatThread != null) {
            heartBeatThread.cancel();
            heartBeatThread = null;
        }
        if (planeInfoThread != null) {
            planeInfoThread.cancel();
            planeInfoThread = null;
        }
        if (biteFollowThread != null) {
            biteFollowThread.cancel();
            biteFollowThread = null;
        }
        if (biteControlThread != null) {
            biteControlThread.cancel();
            biteFollowThread = null;
        }
    }

    /**
     * Every way of closing the screen, whether back, album or flight record, advances the stored
     * plane index.
     */
    @Override
    public void finish() {
        super.finish();
        sharedPreferencesUtils.nextPlaneIndex();
    }

    /**
     * 两次点击退出程序
     */
    @Override
    public void onBackPressed() {
        // The first press only shows a hint. A second press within 2 s of it closes the screen;
        // later presses restart the 2 s window.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mExitTime) > 2000) {
            mExitTime = currentTime;
            showToast(getText(R.string.double_click_exit).toString());
        } else {
            finish();
        }

    }

    public void showLowPowerToast() {
        showCenterToast(R.string.low_power_hint);
    }

    /**
     * Same as a normal short toast but centred on screen. Both low battery and follow-accuracy
     * warnings use it.
     */
    public void showCenterToast(int messageId) {
        Toast toast = Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * gps监听
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept. BiteFollowThread reads it on every cycle, and surround and
        // follow checks read its accuracy.
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 定时发送比特跟随线程
     */
    public class BiteFollowThread extends Thread {
        /**
         * Loop flag written by cancel() on another thread. The interrupt in cancel() wakes the
         * sleep, so the loop exits within one cycle.
         */
        private boolean isRun = true;

        /**
         * Every 200 ms sends a 15-byte frame with the phone position. Latitude and longitude are
         * sent as integers in 1e-7 degrees, little-endian: 22.5 becomes 225,000,000. When accuracy
         * is worse than 10 both fields are sent as 0.
         */
        @Override
        public synchronized void run() {
            super.run();
            while (isRun) {
                // mLocation is read afresh each cycle, so newer fixes go out without restarting
                // the thread.
                float accuracy = mLocation.getAccuracy();
                int longitude = 0;
                int latitude = 0;
                if (accuracy <= 10) {
                    latitude = (int) (mLocation.getLatitude() * 1E7);
                    longitude = (int) (mLocation.getLongitude() * 1E7);
                    LogUtils.d("lat  " + latitude + "  lon" + longitude);
                }

                byte[] cmdBuffer = new byte[15];
                cmdBuffer[0] = 'B';
                cmdBuffer[1] = 'T';
                cmdBuffer[2] = (byte) 0X3C;
                cmdBuffer[3] = (byte) 0x09;//数据头
                cmdBuffer[4] = (byte) 0X68;
                cmdBuffer[5] = (byte) 0x01;
                cmdBuffer[6] = (byte) (latitude & 0xFF);//经纬度
                cmdBuffer[7] = (byte) ((latitude & 0xFF00) >> 8);//经纬度
                cmdBuffer[8] = (byte) ((latitude & 0xFF0000) >> 16);//经纬度
                cmdBuffer[9] = (byte) ((latitude & 0xFF000000) >> 24);//经纬度
                cmdBuffer[10] = (byte) (longitude & 0xFF);//经纬度
                cmdBuffer[11] = (byte) ((longitude & 0xFF00) >> 8);//经纬度
                cmdBuffer[12] = (byte) ((longitude & 0xFF0000) >> 16);//经纬度
                cmdBuffer[13] = (byte) ((longitude & 0xFF000000) >> 24);//经纬度
                //计算校验和
                byte xorCheck = (byte) 0;
                // The checksum XORs bytes 3 through 13. Byte 14 is still 0 during the loop, so
                // including it does not change the result before it is stored there.
                for (int i = 3; i < cmdBuffer.length; i++) {
                    //跳过帧头cmdBuffer[0];cmdBuffer[1];cmdBuffer[2]
                    xorCheck = (byte) ((cmdBuffer[i] & 0xFF) ^ (xorCheck & 0xFF));
                }
                cmdBuffer[cmdBuffer.length - 1] = xorCheck;
                // Sent as a UDP packet through the application object, the same way as other BiTe
                // commands.
                MyApplication.getInstance().writeUDPCmd(cmdBuffer);
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Clearing the flag and interrupting both end the loop promptly. The InterruptedException
         * is caught, and the next loop test sees isRun false.
         */
        public void cancel() {
            this.isRun = false;
            interrupt();
        }
    }

    /**
     * Pans the video with finger movement. Each move event shifts the translation by 0.05 against
     * the sign of the move, with no limit: three moves in the negative x direction add 0.15 to
     * mTranslationX.
     */
    private class GestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {

        @Override
        public void onMove(MultiTouchGestureDetector detector) {
            super.onMove(detector);

            if (detector.getMoveY() < 0) {
                mTranslationY = mTranslationY + 0.05f;
            } else {
                mTranslationY = mTranslationY - 0.05f;
            }

            if (detector.getMoveX() < 0) {
                mTranslationX = mTranslationX + 0.05f;
            } else {
                mTranslationX = mTranslationX - 0.05f;
            }
            FunctionHelper.setTranslation(mTranslationX, mTranslationY);
        }

        /**
         * Pinch does nothing here; only movement is handled.
         */
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
        }
    }
}
