/*
 * Runs the main flight screen for a camera drone, combining the live video, on-screen rockers,
 * buttons, a map and telemetry readouts. Button handlers mostly set values on Rx consumers
 * (control, follow, orbit, waypoint, peripherals), which RxThread observables drive on a schedule;
 * many commands are one-second pulses that a delayed myHandler message resets to 0. Telemetry
 * enters through data(type, value), registered via MyApplication in onCreate and cleared in
 * onDestroy, and updates indicators, spoken tips, calibration dialogs and the flight record.
 * Gesture-detection and tracking threads receive every frame in onUpdateFrame and report back by
 * posting messages to myHandler, which runs all UI follow-ups on the main thread.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.view.ViewGroup;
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

import com.bravetra.activity.MediaActivity;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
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
import com.valdelix.macrochip.rx.vison.VisonAroundConsumer;
import com.valdelix.macrochip.rx.vison.VisonControlConsumer;
import com.valdelix.macrochip.rx.vison.VisonFollowConsumer;
import com.valdelix.macrochip.rx.vison.VisonPeripheralsConsumer;
import com.valdelix.macrochip.rx.vison.VisonPeripheralsSubscribe;
import com.valdelix.macrochip.rx.vison.VisonPointFlyConsumer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.dialog.PTZDialog;
import com.valdelix.macrochip.sj.gps.pro.dialog.PTZPitchDialog;
import com.valdelix.macrochip.sj.gps.pro.dialog.PTZRollDialog;
import com.valdelix.macrochip.sj.gps.pro.dialog.ZoomDialog;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.thread.DetectorHandThread;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.utils.ByteUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.CalibrationCompleteDialog;
import com.valdelix.macrochip.sj.gps.pro.utils.CalibrationDialog;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SoundTipsUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.VoltageUtils;
import com.valdelix.macrochip.sj.gps.pro.view.EditModeView;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.valdelix.macrochip.sj.gps.pro.view.VRocker;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the base player's frame callback, the telemetry sink (AnalysisListener), the shared
 * click handler for every bound button, and the phone location listener fed by LocationUtils.
 */
public class VisonControlActivity extends BasePlayActivity implements AnalysisListener, View.OnClickListener, LocationListener {

    /**
     * Message codes for myHandler; each delayed send of one of these schedules the matching case
     * in handleMessage, so a value must stay unique among the cases there, including the bare
     * numeric codes.
     */
    private static final int NOTIFY_CLEAN_FOLLOW_RECT = 2014;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_HIDE_FLY_ALERT = 2007;
    private static final int NOTIFY_PHOTO = 2012;
    private static final int NOTIFY_TO_FLY = 2008;
    private static final int NOTIFY_TO_FOLLOW_CANCEL = 2033;
    private static final int NOTIFY_TO_LAND = 2009;
    private static final int NOTIFY_TO_MSG_PARAM = 5003;
    private static final int NOTIFY_TO_STOP = 2010;
    private static final int NOTIFY_TO_STOP_THREAD = 2034;
    public static final int NOTIFY_TYPE_BITE_LOW_HINT = 2032;
    public static final int NOTIFY_TYPE_LOW_HINT = 2031;
    public static final int NOTIFY_TYPE_STREAM_INFO = 2018;
    public static final int NOTIFY_TYPE_UNLOCK = 2030;
    private static final int NOTIFY_UPDATE_FLY_ALERT = 2006;

    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.around_btn)
    CustomButton aroundBtn;
    @BindView(R.id.background_iv)
    ImageView backgroundIv;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.rec_video_btn)
    CustomButton recVideoBtn;
    @BindView(R.id.to_fly_btn)
    CustomButton toFlyBtn;
    @BindView(R.id.to_land_btn)
    CustomButton toLandBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;
    @BindView(R.id.flight_record_btn)
    CustomButton flightRecordBtn;
    @BindView(R.id.show_follow_btn)
    CustomButton showFollowBtn;
    @BindView(R.id.gps_follow_btn)
    CustomButton gpsFollowBtn;
    @BindView(R.id.surround_btn)
    CustomButton surroundBtn;
    @BindView(R.id.map_zoom_btn)
    CustomButton mapZoomBtn;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.tv_gps_status)
    TextView tvGpsStatus;
    @BindView(R.id.video_time_chr)
    Chronometer videoTimeChr;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.plane_distance_info_tv)
    TextView planeDistanceInfoTv;
    @BindView(R.id.plane_v_iv)
    ImageView planeVIv;
    @BindView(R.id.remote_control_v_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.low_power)
    Button lowPowerBtn;
    @BindView(R.id.marker_send_btn)
    Button markerSendBtn;
    @BindView(R.id.map_layout)
    CustomMapView mapLayout;
    @BindView(R.id.delete_single_marker_btn)
    Button deleteSingleMarkerBtn;
    @BindView(R.id.delete_marker_btn)
    Button deleteMarkerBtn;
    @BindView(R.id.vtv_camera_up_down)
    VRocker vtvCameraUpDown;
    @BindView(R.id.left_rv)
    RockerView leftRv;
    @BindView(R.id.right_rv)
    RockerView rightRv;
    @BindView(R.id.stream_info_tv)
    TextView streamInfoTv;
    @BindView(R.id.map_show_btn)
    CustomButton mapShowBtn;
    @BindView(R.id.map_type_btn)
    CustomButton mapTypeBtn;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    @BindView(R.id.control_layout1)
    LinearLayout controlLayout1;
    @BindView(R.id.control_layout2)
    LinearLayout controlLayout2;
    @BindView(R.id.show_control_btn)
    CustomButton showControlBtn;
    @BindView(R.id.unlock_btn)
    CustomButton unLockBtn;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.music_btn)
    CustomButton musicBtn;
    @BindView(R.id.tlog_tv)
    TextView tLogTv;
    @BindView(R.id.btn_switch_lens)
    CustomButton btnSwitchLens;
    @BindView(R.id.btn_zoom)
    CustomButton zoomBtn;
    @BindView(R.id.btn_switch_lens_rl)
    RelativeLayout btnSwitchLensRl;
    @BindView(R.id.btn_ptz_rl)
    RelativeLayout ptzBtnRl;
    @BindView(R.id.btn_ptz)
    CustomButton ptzBtn;
    @BindView(R.id.zoom_dialog)
    ZoomDialog zoomDialog;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;

    /**
     * Sent 3 s after a compass calibration ends so the completion dialog closes by itself and
     * isCalibration is cleared.
     */
    private final int NOTIFY_GUIDE_CALIBRATION_COMPLETE = 2035;
    private LocationUtils mLocationUtils;
    private DetectorHandThread detectorHandThread;
    public static final int NOTIFY_TYPE_PHOTO = 2027;
    public static final int NOTIFY_TYPE_GPS_STATUS_IV = 2026;
    private VisonControlConsumer mControlConsumer;
    private VisonFollowConsumer mFollowConsumer;
    private Disposable mControlDisposable, mFollowDisposable;
    private Location mLocation;

    /**
     * Compass calibration state driven by status packet 4012: mCalibrationDialog is the first
     * stage, mCalibrationDialog1 the second, mCalibrationDialog2 an independent flow, and
     * mCompleteDialog the shared result dialog.
     */
    private boolean isCalibration = false;
    private CalibrationDialog mCalibrationDialog;
    private CalibrationDialog mCalibrationDialog1;
    private CalibrationDialog mCalibrationDialog2;
    private CalibrationCompleteDialog mCompleteDialog;
    /**
     * Stage flag for the two-step calibration: 0 lets only the first stage show, 1 lets only the
     * second stage show; it flips to 1 when stage one closes and back to 0 when stage two closes.
     */
    private int isMagXYCalib = 0;

    private String[] prompt;//提示
    private AlertDialog promptDialog;
    private VisonAroundConsumer mAroundConsumer;
    private Disposable mAroundDisposable;
    /**
     * Ratios from view pixels to the 1280x720 tracking frame, computed lazily on the first follow
     * selection and reused by the 180601 handler to map tracker output back to the view; 0 means
     * not yet computed.
     */
    private double coefficientX = 0.0;
    private double coefficientY = 0.0;
    private FollowView followView;
    private TrackThread trackThread;
    private EditModeView editModeView;

    private SettingPopupWindow settingPopupWindow;
    private SharedPreferencesUtils sharedPreferencesUtils;

    private List<Byte> flyInfoDistanceStats = new ArrayList<>();

    /**
     * Last plane position decoded from packet 4002; 0 in either coordinate means no fix, which
     * isFlying and the map update both test for.
     */
    private double nowPlaneLon = 0;
    private double nowPlaneLat = 0;
    private float nowPlaneAngle = 0;

    /**
     * Counts successful settings-save replies since the settings popup was last opened; only the
     * first one shows the success dialog.
     */
    private int setCount;
    private int mAngle = 0;
    private int mFlyHeight;
    private int mCurrentFlyState = -1;
    /**
     * Set by the GPS-signal bit of packet 4012; while true, lens switching is refused on chipMaker
     * 3 or MR100 devices.
     */
    protected boolean isGpsMode = false;
    protected boolean isCameraZoom = false;
    /**
     * Accumulated pan offsets changed in steps of 0.05 by GestureDetectorListener.onMove and
     * passed to FunctionHelper.setTranslation.
     */
    private float mTranslationX = 0;
    private float mTranslationY = 0;
    /**
     * Timestamp of the last accepted photo, used by photograph() to ignore taps that come within
     * 800 ms of it.
     */
    private long mPhotographLastTime;

    private VisonPeripheralsConsumer mPeripheralsConsumer;
    private Disposable mPeripheralsDisposable;

    private VisonPointFlyConsumer mPointFlyConsumer;
    private Disposable mPointFlyDisposable;

    /**
     * Binds the views first because initView and initListener dereference the injected fields; the
     * setting popup is created here so its current settings are sent to the drone on entry, and
     * touch zoom starts enabled with a pan-only gesture listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);

        // Added to the base layout and hidden in initView; the music button swaps it in for
        // contentView and its close listener swaps back.
        editModeView = new EditModeView(this);
        mLayout.addView(editModeView);

        initView();
        initListener();

        initYuvListener();
        MyApplication.getInstance().setAnalysisListener(this);
        if (settingPopupWindow == null) {
            settingPopupWindow = new SettingPopupWindow(getContext());
        }
        settingPopupWindow.sendSettingData();
        mPeripheralsConsumer = new VisonPeripheralsConsumer();
        setTouchZoomScale(true);
        initTouchZoom(new GestureDetectorListener());
    }

    /**
     * Wires every button to onClick, seeds the toggle buttons' tags, and subscribes the control
     * and follow consumers so commands flow as soon as the screen opens.
     */
    private void initView() {
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        followView = new FollowView(getContext());
        // Inserted at child index 1 so the tracking overlay sits just above the first child of the
        // base layout and below later ones.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLocationUtils = new LocationUtils(getContext());
        mLocationUtils.setLocationListener(this);

        // The gimbal (PTZ) controls appear only when MyApplication.drone equals 3.
        if (MyApplication.drone == 3) {
            ptzBtnRl.setVisibility(View.VISIBLE);
        } else {
            ptzBtnRl.setVisibility(View.GONE);
        }

        // Makes the first decoded frame post 3004, which fades out the placeholder background
        // image.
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
        // Toggle buttons keep their state in the view tag: Boolean for goHome, track, mapZoom and
        // gpsFollow, int 0/1 for mapType and surround; onClick casts these tags back, so the types
        // set here must not change.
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
        gpsFollowBtn.setOnClickListener(this);
        mapTypeBtn.setTag(0);
        surroundBtn.setTag(0);
        mapTypeBtn.setOnClickListener(this);
        gpsStatusIv.setOnClickListener(this);
        remoteControlVIv.setOnClickListener(this);
        surroundBtn.setOnClickListener(this);
        unLockBtn.setOnClickListener(this);
        musicBtn.setOnClickListener(this);
        btnSwitchLens.setOnClickListener(this);
        ptzBtn.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        zoomDialog.setOnZoomListener(onZoomListener);

        // Both rockers report values within ±127 per axis; VisonControlConsumer reads them
        // directly.
        leftRv.setMaxY(127);
        leftRv.setMaxX(127);
        rightRv.setMaxY(127);
        rightRv.setMaxX(127);

        editModeView.setVisibility(View.GONE);
        prompt = getResources().getStringArray(R.array.prompt);
        // The control consumer samples the two rockers and is driven by an RxThread observable
        // with arguments 0 and 80; the follow consumer uses 0 and 200. Both disposables are
        // released in onDestroy.
        mControlConsumer = new VisonControlConsumer(leftRv, rightRv);
        mControlDisposable = RxThread.getInstance().getObservable(0, 80).subscribe(mControlConsumer);
        mFollowConsumer = new VisonFollowConsumer();
        mFollowDisposable = RxThread.getInstance().getObservable(0, 200).subscribe(mFollowConsumer);

        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });

        if (MyApplication.isOpticalFlow()) {
            btnSwitchLensRl.setVisibility(View.VISIBLE);
        } else {
            btnSwitchLensRl.setVisibility(View.GONE);
        }

        // These VGA2 device types fade the placeholder background immediately instead of waiting
        // for the first frame.
        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
            myHandler.sendEmptyMessage(3004);
        }
    }

    private void initListener() {
        // Each map tap appends a marker; the collected markers become the waypoint route sent by
        // the marker send button.
        mapLayout.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat lngLat) {
                mapLayout.addMarker(lngLat);
            }
        });
        // The vertical camera rocker sends a one-shot peripherals command per change: Y of 1 sends
        // argument 1, Y of 2 sends 0, and Y of 0 sends 3; other Y values send nothing.
        vtvCameraUpDown.setProgressChangedListener(new VRocker.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int result_X, int result_Y) {
                if (1 == result_Y) {
                    // Each command replaces mPeripheralsDisposable, so NOTIFY_TO_STOP_THREAD can
                    // only dispose the most recent one.
                    mPeripheralsDisposable = RxThread.getInstance().createObservable(new VisonPeripheralsSubscribe(1)).subscribe();
                } else if (2 == result_Y) {
                    mPeripheralsDisposable = RxThread.getInstance().createObservable(new VisonPeripheralsSubscribe(0)).subscribe();
                } else if (0 == result_Y) {
                    mPeripheralsDisposable = RxThread.getInstance().createObservable(new VisonPeripheralsSubscribe(3)).subscribe();
                }

            }
        });
    }

    /**
     * Keeps the latest phone fix for three uses: the map's own-position dot, the GPS-follow
     * consumer, and the accuracy check before GPS follow starts.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        if (mapLayout != null) {
            mapLayout.setMyLocation(mLocation);
        }
        if (mFollowConsumer != null) {
            mFollowConsumer.setLocation(location);
        }
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }


    /**
     * Hands every decoded YUV frame to whichever of the gesture and tracking threads is running;
     * the same array is passed to both, and the gesture thread also learns whether recording is in
     * progress.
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
        // One-time background fade on the first frame; the 3004 handler clears isFigure again so a
        // message already queued by initView does not repeat the fade.
        if (isFigure) {
            isFigure = false;
            myHandler.sendEmptyMessage(3004);
        }
    }

    /**
     * Bounds for the digital zoom factor changed in steps of 0.2 by the zoom dialog and reset to
     * 1.0 whenever the zoom button is pressed.
     */
    public float MAX_SCALE_FACTOR = 5.0f;
    public float MIN_SCALE_FACTOR = 1.0f;
    private float mScaleFactor = MIN_SCALE_FACTOR;

    /**
     * Connects the tracking overlay: a box drawn on FollowView is converted to the 1280x720
     * tracking frame and given to TrackThread, and a tracker error posts 180600, which stops
     * following.
     */
    private void initYuvListener() {
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int x, int y, int width, int height) {
                if (coefficientX == 0 || coefficientY == 0) {
                    // Example: a 1920x1080 view gives 1280/1920 ≈ 0.667 and 720/1080 ≈ 0.667, so a
                    // box at (960, 540) in the view becomes (640, 360) in the frame.
                    coefficientX = 1280f / contentView.getWidth();
                    coefficientY = 720f / contentView.getHeight();
                }
                // The third and fourth values are scaled by the same factors as the origin, so
                // they stay proportional to the view box.
                int left = (int) (x * coefficientX);
                int top = (int) (y * coefficientY);
                int right = (int) (width * coefficientX);
                int bottom = (int) (height * coefficientY);
                LogUtils.i("开始跟随", left, top, right, bottom);
                int[] data = new int[]{left, top, right, bottom};
                // Enables rotation commands in the 180601 handler; cleared again when the tracker
                // reports the target as lost.
                isFollow = true;
                if (trackThread != null) {
                    trackThread.setFollowData(data);
                }
            }

            @Override
            public void onError() {
                myHandler.sendEmptyMessage(180600);
            }
        });
        // A finger down on the overlay pauses following so a new box can be drawn; returning false
        // leaves the event to FollowView's own drawing logic.
        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Dispatches every bound button by id; flight commands that move the aircraft (take-off,
     * landing, return home, gesture mode, tracking, GPS follow, waypoints) are gated behind a
     * slide-to-unlock dialog and run only from its onSuccess.
     */
    @Override
    public void onClick(View v) {
        Boolean isTag;
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.rec_video_btn:
                // Toggles recording from the current isVideo flag, which onRecordListener updates
                // when recording actually starts or stops.
                boolean recFlag = !isVideo;
                record(recFlag);
                break;
            case R.id.photo_btn:
                photograph();
                break;
            case R.id.album_btn:
                // Opens the media browser and closes this screen; finish() also advances the
                // stored plane index.
                startActivity(MediaActivity.intent(getContext(), VisonControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;
            case R.id.to_fly_btn:
                final UnLookDialog toFlyDialog = new UnLookDialog(getContext());
                toFlyDialog.setTitle(R.string.to_fly_dialog_title);
                toFlyDialog.setMessage(R.string.to_fly_dialog_message);
                toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toFlyDialog.dismiss();
                        // isFly is never reassigned, so this always sends 1; NOTIFY_TO_FLY clears
                        // it after 1 s and re-enables the button, which stays disabled meanwhile
                        // to prevent a second pulse.
                        mControlConsumer.setToFlyValue(isFly ? 1 : 0);
                        toFlyBtn.setEnabled(false);
                        toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_on);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                    }
                });
                toFlyDialog.show();
                break;
            case R.id.to_land_btn:
                final UnLookDialog toLandDialog = new UnLookDialog(getContext());
                toLandDialog.setTitle(R.string.to_land_dialog_title);
                toLandDialog.setMessage(R.string.to_land_dialog_message);
                toLandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toLandDialog.dismiss();
                        mControlConsumer.setToLandValue(isLand ? 1 : 0);
                        toLandBtn.setEnabled(false);
                        toLandBtn.setBackgroundResource(R.drawable.ic_to_land_on);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                        // Landing also tears down visual tracking: the thread is cancelled, the
                        // PID state is reset, rotation is set back to 64, GPS follow is re-enabled
                        // and the drawn box is cleared 200 ms later; the same teardown appears in
                        // return home, the track toggle and low battery.
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                        followView.setTouch(false);
                        FollowUtils.cancelPid();
                        if (mControlConsumer != null) {
                            mControlConsumer.setRotate(64);
                        }
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    }
                });
                toLandDialog.show();
                break;
            case R.id.go_home_btn:
                isTag = (Boolean) goHomeBtn.getTag();
                final UnLookDialog dialog = new UnLookDialog(getContext());
                dialog.setTitle(R.string.go_home_dialog_title);
                dialog.setMessage(R.string.go_home_dialog_message);
                dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        goHomeBtn.setTag(true);
                        // isBack is never reassigned in this class, so go-home always sends 1, a
                        // 1 s pulse as take-off and landing are.
                        mControlConsumer.setGoHome(isBack ? 1 : 0);
                        myHandler.postDelayed(() -> mControlConsumer.setGoHome(0), 1000);
                        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                        followView.setTouch(false);
                        FollowUtils.cancelPid();
                        if (mControlConsumer != null) {
                            mControlConsumer.setRotate(64);
                        }
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    }
                });
                dialog.show();
                break;
            // Toggles the hand-gesture thread: starting needs the unlock dialog, stopping is
            // immediate; the thread posts its results (180501 countdown, 180502 record toggle) to
            // myHandler.
            case R.id.detector_hand_btn:
                if (detectorHandThread == null) {
                    final UnLookDialog detectorDialog = new UnLookDialog(getContext());
                    // The title is a spanned string with two inline images, so it is built by
                    // getDetectorHandDialogTitle rather than taken from a string resource.
                    detectorDialog.setTitle(getDetectorHandDialogTitle(), 13);
                    detectorDialog.setMessage(R.string.detector_hand_dialog_message);
                    detectorDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            detectorDialog.dismiss();
                            detectorHandThread = new DetectorHandThread(myHandler);
                            detectorHandThread.start();
                            detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on);
                        }
                    });
                    detectorDialog.show();
                } else {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off);
                }
                break;
            case R.id.track_btn:
                // With a low battery flagged by packet 4012, tracking cannot be started, but an
                // already running tracker was stopped when the flag arrived.
                if (lowPower) {
                    showLowPowerToast();
                    return;
                }
                if (trackThread == null) {
                    final UnLookDialog trackDialog = new UnLookDialog(getContext());
                    trackDialog.setTitle(R.string.track_dialog_title, 13);
                    trackDialog.setMessage(R.string.track_dialog_message);
                    trackDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            trackDialog.dismiss();
                            // The thread receives myHandler so it can post 180601 box updates,
                            // 180602 timing logs and, via FollowView, 180600 on loss.
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            trackBtn.setTag(true);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_on);
                            followView.setTouch(true);
                            // Tracking and GPS follow exclude each other: each disables the
                            // other's button while active.
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, false);
                        }
                    });
                    trackDialog.show();
                } else {
                    trackThread.cancel();
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (mControlConsumer != null) {
                        mControlConsumer.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                }
                break;
            case R.id.flight_record_btn:
                startActivity(MainActivity.class);
                finish();
                break;
            // Shows or hides the two follow-mode buttons together.
            case R.id.show_follow_btn:
                if (ViewUtils.isVisible(gpsFollowBtn)) {
                    gpsFollowBtn.setVisibility(View.GONE);
                    trackBtn.setVisibility(View.GONE);
                } else {
                    gpsFollowBtn.setVisibility(View.VISIBLE);
                    trackBtn.setVisibility(View.VISIBLE);
                }
                break;
            // The same one-second setFollow(true) pulse is used both to start and to stop GPS
            // follow; the tag records which state the UI believes the drone is in, and packet
            // 4012's tracking bit overwrites it.
            case R.id.gps_follow_btn:
                isTag = (Boolean) gpsFollowBtn.getTag();
                if (isTag) {
                    mFollowConsumer.setFollow(true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FOLLOW_CANCEL, 1000);
                    gpsFollowBtn.setTag(false);
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                    // A second tag keyed by the button id marks that the user just sent a follow
                    // command; every 4012 packet resets it to false.
                    gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                } else {
                    if (lowPower) {
                        showLowPowerToast();
                        return;
                    }
                    // A phone fix worse than 10 m accuracy blocks GPS follow; with no fix yet
                    // (mLocation null) the dialog is shown anyway.
                    if (mLocation != null && mLocation.getAccuracy() > 10) {
                        showToast(R.string.weak_satellite_signal);
                    } else {
                        final UnLookDialog gpsDialog = new UnLookDialog(getContext());
                        gpsDialog.setTitle(R.string.gps_follow_dialog_title);
                        gpsDialog.setMessage(R.string.gps_follow_dialog_message);
                        gpsDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                            @Override
                            public void onSuccess() {
                                gpsDialog.dismiss();
                                mFollowConsumer.setFollow(true);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FOLLOW_CANCEL, 1000);
                                gpsFollowBtn.setTag(true);
                                gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
                                gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                                ViewUtils.setEnabledByAlpha(trackBtn, false);
                            }
                        });
                        gpsDialog.show();
                    }
                }
                break;
            // The int tag toggles between 0 (offer an orbit) and 1 (stop); it becomes 1 as soon as
            // the radius dialog opens, before a radius is entered.
            case R.id.surround_btn:
                int tag = (int) surroundBtn.getTag();
                if (tag == 0) {
                    SurroundDialog surroundDialog = new SurroundDialog(getContext());
                    surroundDialog.setOnInputListener(new SurroundDialog.OnInputListener() {
                        @Override
                        public void onInput(int input) {
                            // A fresh orbit consumer with the entered radius is subscribed per
                            // orbit; the disposable is released only in onDestroy.
                            mAroundConsumer = new VisonAroundConsumer();
                            mAroundConsumer.setRadius(input);
                            mAroundDisposable = RxThread.getInstance().getObservable(1, 8, 0, 100).subscribe(mAroundConsumer);
                            surroundBtn.setBackgroundResource(R.drawable.ic_surround_on);
                        }
                    });
                    surroundDialog.show();
                    surroundBtn.setTag(1);
                } else {
                    surroundBtn.setTag(0);
                    surroundBtn.setBackgroundResource(R.drawable.ic_surround_off);
                    // The drone takes the same command again as the stop. Until a radius has been
                    // entered there is nothing to stop.
                    if (mAroundConsumer != null)
                        mAroundDisposable = RxThread.getInstance().getObservable(1, 8, 0, 100).subscribe(mAroundConsumer);
                }
                break;
            case R.id.map_zoom_btn:
                // Flips the stored Boolean and animates the map width over 500 ms: expanding goes
                // from 315 dp to the full base layout width, shrinking goes back; the final value
                // is captured by the listeners below.
                boolean isZoomBtnTag = !(boolean) mapZoomBtn.getTag();
                mapZoomBtn.setTag(isZoomBtnTag);
                ValueAnimator animator;
                if (isZoomBtnTag) {
                    animator = ValueAnimator.ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
                } else {
                    animator = ValueAnimator.ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int v = (int) animation.getAnimatedValue();
                        mapLayout.getLayoutParams().width = v;
                        mapLayout.requestLayout();
                    }
                });
                // The button is disabled for the whole animation so a second tap cannot start a
                // competing animator on the same layout params.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mapZoomBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapZoomBtn.setEnabled(true);
                        if (isZoomBtnTag) {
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
                animator.setDuration(500);
                animator.start();
                break;
            case R.id.unlock_btn:
                // Sends a one-second unlock pulse; NOTIFY_TYPE_UNLOCK resets it to 0 and restores
                // the button.
                mControlConsumer.setUnLockValue(1);
                unLockBtn.setBackgroundResource(R.drawable.ic_unlock_on);
                unLockBtn.setEnabled(false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                break;
            // Toggles between map type 0 (normal icon) and 1 (satellite icon), tracked in the int
            // tag.
            case R.id.map_type_btn:
                int mapTypeBtnTag = (int) mapTypeBtn.getTag();
                if (mapTypeBtnTag == 1) {
                    mapLayout.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    mapLayout.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
                break;
            case R.id.gps_status_iv:
                long nowTime = System.currentTimeMillis();
                // Opens SeekPlaneActivity on a triple tap: the counter increments only when a tap
                // follows the previous one within 1 s, otherwise it restarts at 0. Example: taps
                // at 0 ms, 400 ms and 800 ms give counts 0, 1, 2, and the third opens the screen.
                if (nowTime - gpsButtonClickTime < 1000) {
                    gpsButtonClickCount++;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = nowTime;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    // The icon is disabled and re-enabled by NOTIFY_TYPE_GPS_STATUS_IV 1.5 s later
                    // so further taps cannot open the screen twice.
                    gpsStatusIv.setEnabled(false);
                    startActivity(SeekPlaneActivity.class);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_GPS_STATUS_IV, 1500);
                }
                break;
            // Hides the main content and shows the edit-mode view; its close listener reverses
            // this.
            case R.id.music_btn:
                contentView.setVisibility(View.GONE);
                editModeView.setVisibility(View.VISIBLE);
                break;
            case R.id.map_show_btn:
                // The map is initialised lazily on first show, and its circle radius is refreshed
                // on every press from the saved distance setting.
                if (!mapLayout.isInit()) {
                    mapLayout.init(getContext());
                }
                // Radius is twice the saved distance, capped at 300 on 5G links and 100 otherwise.
                // Example: a saved distance of 80 gives 160, kept as 160 on 5G and capped to 100
                // otherwise.
                int distance = new SettingSPUtils(getContext()).getDistance() * 2;
                if (PlayInfo.is5G()) {
                    CustomMapView.CIRCLE_RADIUS = distance >= 300 ? 300 : distance;
                } else {
                    CustomMapView.CIRCLE_RADIUS = distance >= 100 ? 100 : distance;
                }
                if (ViewUtils.isVisible(mapLayout)) {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_off);
                    mapLayout.onPause();
                    mapLayout.setVisibility(View.GONE);
                } else {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_on);
                    mapLayout.onResume();
                    mapLayout.setVisibility(View.VISIBLE);
                    // When the map opens mid-flight, the take-off marker is placed at the phone's
                    // position, if one is known and no such marker exists yet.
                    if (mapLayout.getMyLocation() != null && !mapLayout.isShowPlaneToFlyMarker() && isFlying()) {
                        mapLayout.showPlaneToFlyMarker(new LngLat(mapLayout.getMyLocation().getLongitude(), mapLayout.getMyLocation().getLatitude()));
                    }
                }
                break;
            // Showing the flight controls turns touch zoom off, and hiding them turns it on, so
            // finger gestures on the video do not clash with the rockers.
            case R.id.show_control_btn:
                if (ViewUtils.isVisible(controlLayout1)) {
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    unLockBtn.setVisibility(View.GONE);
                    leftRv.setVisibility(View.INVISIBLE);
                    rightRv.setVisibility(View.INVISIBLE);
                    vtvCameraUpDown.setVisibility(View.INVISIBLE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_off);
                    setTouchZoomScale(true);
                } else {
                    controlLayout1.setVisibility(View.VISIBLE);
                    controlLayout2.setVisibility(View.VISIBLE);
                    unLockBtn.setVisibility(View.VISIBLE);
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    vtvCameraUpDown.setVisibility(View.VISIBLE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                    setTouchZoomScale(false);
                }
                break;
            case R.id.marker_send_btn:
                if (lowPower) {
                    showLowPowerToast();
                    return;
                }
                // With no markers the button does nothing; otherwise the whole marker list is
                // handed to a new waypoint consumer after confirmation.
                if (!mapLayout.getAllLngLat().isEmpty()) {
                    final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.marker_dialog_title);
                    unLookDialog.setMessage(R.string.marker_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            mPointFlyConsumer = new VisonPointFlyConsumer();
                            mPointFlyConsumer.setLngLats(mapLayout.getAllLngLat());
                            // The waypoint consumer runs on the io scheduler; its disposable is
                            // overwritten by each new route and released in onDestroy.
                            mPointFlyDisposable = RxThread.getInstance().getObservable(1, 8, 0, 100)
                                    .observeOn(Schedulers.io())
                                    .subscribe(mPointFlyConsumer);
                        }
                    });
                    unLookDialog.show();
                }
                break;
            case R.id.delete_single_marker_btn:
                mapLayout.cleanLastMarker();
                break;
            case R.id.delete_marker_btn:
                mapLayout.cleanAllMarker();
                break;
            case R.id.setting_btn:
                if (settingPopupWindow == null) {
                    settingPopupWindow = new SettingPopupWindow(getContext());
                }
                settingPopupWindow.show(v);
                // Resetting the counter lets the next save reply show the success dialog once.
                setCount = 0;
                break;
            case R.id.btn_switch_lens:
                // Disables the lens button from the start of the switch until it finishes; 5000 is
                // passed to FunctionHelper.switchCamera together with the listener.
                OnSwitchCameraListener listener = new OnSwitchCameraListener() {
                    @Override
                    public void onStart() {
                        ViewUtils.setEnabledByAlpha(btnSwitchLens, false);
                    }

                    @Override
                    public void onEnd() {
                        ViewUtils.setEnabledByAlpha(btnSwitchLens, true);
                    }
                };
                // On chipMaker 3 or MR100 devices the lens cannot be switched while the drone
                // reports GPS mode.
                if (PlayInfo.chipMaker == 3 || PlayInfo.isMr100()) {
                    if (!isGpsMode) {
                        FunctionHelper.switchCamera(listener, 5000);
                    } else {
                        showToast(R.string.gps_not_switch);
                    }
                } else {
                    FunctionHelper.switchCamera(listener, 5000);
                }
                break;
            case R.id.btn_zoom:
                // Each press resets the digital zoom to 1.0 before toggling the zoom dialog, so
                // the view always returns unzoomed.
                mScaleFactor = MIN_SCALE_FACTOR;
                FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
                if(isCameraZoom) {
                    zoomDialog.dismiss();
                    setTouchZoomScale(false);
                } else {
                    zoomDialog.show();
                    setTouchZoomScale(true);
                }
                // Flipped after the branch, so the branch tests the state before this press.
                isCameraZoom = !isCameraZoom;
                break;
            case R.id.btn_ptz:
                // The gimbal menu offers pitch and roll; choosing one closes the menu and opens
                // the matching dialog anchored on the content view.
                PTZDialog ptzDialog = new PTZDialog(getContext());
                ptzDialog.setOnPitchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ptzDialog.dismiss();
                        new PTZPitchDialog(getContext()).show(contentView);
                    }
                });
                ptzDialog.setOnRollClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ptzDialog.dismiss();
                        new PTZRollDialog(getContext()).show(contentView);
                    }
                });
                ptzDialog.show(contentView);
                break;
            case R.id.vr_btn:
                // FunctionHelper decides the new VR state and reports it through onOpen or
                // onClose, which only update the icon.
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
            case R.id.rev_btn:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Buttons in the zoom dialog step mScaleFactor by 0.2: onZoomIn lowers it toward 1.0 and
     * onZoomOut raises it toward 5.0, each clamped so float drift cannot pass the bounds. Example:
     * 4.9 + 0.2 = 5.1 is clamped to 5.0.
     */
    ZoomDialog.OnZoomListener onZoomListener = new ZoomDialog.OnZoomListener() {
        @Override
        public void onZoomIn() {
            if (mScaleFactor > MIN_SCALE_FACTOR)
                mScaleFactor -= 0.2f;
            if (mScaleFactor < MIN_SCALE_FACTOR)
                mScaleFactor = MIN_SCALE_FACTOR;
            FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
        }

        @Override
        public void onZoomOut() {
            if (mScaleFactor < MAX_SCALE_FACTOR)
                mScaleFactor += 0.2f;
            if (mScaleFactor > MAX_SCALE_FACTOR)
                mScaleFactor = MAX_SCALE_FACTOR;
            FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
        }
    };

    /**
     * Takes a photo at most once per 800 ms; on success it plays the shutter sound and shows the
     * pressed icon, which NOTIFY_TYPE_PHOTO restores 500 ms later, any pending restore being
     * replaced.
     */
    private void photograph() {
        OnPhotographListener listener = new OnPhotographListener() {
            @Override
            public void onSuccess() {
                SoundPoolUtils.play(getContext(), R.raw.mic_photograph);
                photoBtn.setBackgroundResource(R.drawable.ic_photo_on);
                myHandler.removeMessages(NOTIFY_TYPE_PHOTO);
                myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_PHOTO, 500);
            }
        };
        long curTime = System.currentTimeMillis();
        // A rejected tap does not update mPhotographLastTime. Example: taps at 0, 500 and 900 ms
        // take photos at 0 and 900 only.
        if (curTime - mPhotographLastTime > 800) {
            mPhotographLastTime = curTime;
            // VGA2 device types capture at the default resolution; all others request 4K.
            if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                    || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                    || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
                FunctionHelper.photograph(listener);
            } else {
                FunctionHelper.photograph(MediaPixel.P_4K, listener);
            }
        }
    }

    /**
     * Tracks real recording state: onStart sets isVideo and disables photo, album, VR and reverse
     * buttons for the duration, starting the chronometer from zero; onStop restores them.
     */
    OnRecordListener onRecordListener = new OnRecordListener() {
        @Override
        public void onStart() {
            isVideo = true;
            ViewUtils.setEnabledByAlpha(photoBtn, false);
            ViewUtils.setEnabledByAlpha(albumBtn, false);
            ViewUtils.setEnabledByAlpha(vrBtn, false);
            ViewUtils.setEnabledByAlpha(revBtn, false);
            videoTimeChr.setVisibility(View.VISIBLE);
            // Resetting the base to now makes the chronometer count from 00:00 on each new
            // recording.
            videoTimeChr.setBase(SystemClock.elapsedRealtime());
            videoTimeChr.start();
            recVideoBtn.setBackgroundResource(R.drawable.anim_reco);
            AnimationDrawable animationDrawable = (AnimationDrawable) recVideoBtn.getBackground();
            animationDrawable.start();
        }

        @Override
        public void onStop() {
            isVideo = false;
            photoBtn.setEnabled(false);
            ViewUtils.setEnabledByAlpha(photoBtn, true);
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

    /**
     * The error dialog is built once and reused; later calls only reshow it.
     */
    private AlertDialog onErrorDialog;

    /**
     * On first call shows a dialog whose confirm starts a 1080p GL recording; on later calls, when
     * the dialog is not visible, it stops a 4K recording and shows the dialog again.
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
     * All recordings started from this screen use GL recording at 1080p.
     */
    private void record(boolean isRec) {
        FunctionHelper.recordByGL(isRec, false, MediaPixel.P_1080, onRecordListener);
    }

    /**
     * Icon per GPS status level 0 to 3 as computed in packet 4003; the array length must match
     * that range.
     */
    private static final int[] GPS_STATUS_RES = new int[]{R.drawable.ic_gps_0, R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5};
    private float flyInfoControlV;
    private float flyInfoPlaneV;
    private int gpsStatus;
    private int gpsValue;
    private int planeYAngle = 0;
    private int planeXAngle = 0;
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;

    private boolean isFollow = false;
    /**
     * Set once by the low-battery bit of packet 4012; blocks tracking, GPS follow and waypoint
     * flight for the rest of this screen.
     */
    private boolean lowPower = false;

    private String lastLog4, lastLog3, lastLog2, lastLog1;
    private FlightDao flightDao;
    private FlightBean flightBean;

    /**
     * Ensures the low-battery warning and tracking teardown run only on the first low-battery
     * packet; it is never cleared here.
     */
    private boolean isLowBat;
    private int filterLogCount2, filterLogCount3;
    private boolean isFly = true;
    private boolean isLand = true;
    private boolean isBack = true;
    private boolean isAround = true;
    private boolean isPoint = true;
    private boolean isFigure = false;
    private boolean lowBitePower = false;
    private boolean isVideo = false;
    /**
     * Previous GPS-signal bit and orbit bit, used to react only to a 1-to-0 change in each.
     */
    private int lastGPSMode;
    private int lastSurroundStatus;

    /**
     * Receives decoded telemetry by packet type; each case reads fixed byte offsets of value, so
     * the array must be at least as long as the highest index a case reads.
     */
    @Override
    public void data(int type, byte[] value) {
        switch (type) {
            // photo / video command
            case 4010:
                // 0x02 starts recording and makes the flight controls visible, 0x03 stops
                // recording, and any other value triggers a photo through the button, so the 800
                // ms debounce applies.
                if (0x02 == value[0]) {
                    record(true);
                    if (!ViewUtils.isVisible(controlLayout1)) {
                        controlLayout1.setVisibility(View.VISIBLE);
                        controlLayout2.setVisibility(View.VISIBLE);
                        showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                    }
                } else if (0x03 == value[0]) {
                    record(false);
                } else {
                    photoBtn.callOnClick();
                }
                break;
            // plane position, big-endian longitude then latitude scaled by 1e7
            case 4002:
                // Bytes are combined as a signed 32-bit int, so southern and western coordinates
                // come out negative. Example: an int of 1143000000 gives 114.3.
                nowPlaneLon = ((value[3] & 0xff) | (value[2] & 0xff) << 8 | (value[1] & 0xff) << 16 | (value[0] & 0xff) << 24) / 1E7f;
                nowPlaneLat = ((value[7] & 0xff) | (value[6] & 0xff) << 8 | (value[5] & 0xff) << 16 | (value[4] & 0xff) << 24) / 1E7f;
                // A zero coordinate means no fix, so the map, the saved last location and the log
                // are left unchanged.
                if ((0 != nowPlaneLat) && 0 != nowPlaneLon) {
                    if (ViewUtils.isVisible(mapLayout)) {
                        mapLayout.movePlane(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    }
                    sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat);
                    String location = mLocation != null ? String.format("坐标:[%s , %s] 精度:%s", mLocation.getLongitude(), mLocation.getLatitude(), mLocation.getAccuracy()) : "";
                    String log = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s", nowPlaneLon, nowPlaneLat,
                            gpsStatus, nowPlaneAngle, planeYAngle, planeXAngle, location);
                    // The log line is written only when it differs from the previous one, so
                    // repeated identical packets do not flood the log.
                    if (!log.equals(lastLog4)) {
                        addLog(log);
                        lastLog4 = log;
                    }
                }
                break;
            // flight state flags
            case 4012:
                // Byte 0 packs flight flags from bit 0 upward: unlocked, flying, GPS located,
                // tracking, orbit, waypoint, return home, landing.
                byte unLockBit = (byte) (value[0] & 1);
                byte flyBit = (byte) (value[0] >> 1 & 1);
                byte gpsLocated = (byte) (value[0] >> 2 & 1);
                byte trackBit = (byte) (value[0] >> 3 & 1);
                byte surround = (byte) (value[0] >> 4 & 1);
                byte point = (byte) (value[0] >> 5 & 1);
                byte goHome = (byte) (value[0] >> 6 & 1);
                byte toLand = (byte) (value[0] >> 7 & 1);

                // Byte 1 carries three calibration bits and, at bit 4, the GPS-signal flag; byte 2
                // bit 1 is low battery; byte 3 bits 3 and 6 are the interference and distance
                // alerts.
                byte calibrationHook0 = (byte) (value[1] & 1);
                byte calibrationHook1 = (byte) (value[1] >> 1 & 1);
                byte calibrationHook2 = (byte) (value[1] >> 2 & 1);
                byte gpsSingal = (byte) (value[1] >> 4 & 1);

                byte lowerBatBit = (byte) (value[2] >> 1 & 1);

                byte interference = (byte) (value[3] >> 3 & 1);//受到干扰
                byte arXYAF = (byte) (value[3] >> 6 & 1);
                String state = (surround == 0x00 ? "" : "    环绕飞行中") + (point == 0x00 ? "" : "    航点飞行中") + (trackBit == 0x00 ? "" : "    跟随飞行中") + (flyBit == 0x00 ? "" : "    飞行中") + (unLockBit == 0x00 ? "" : "    解锁");

                // The orbit icon is switched off only when the drone's orbit bit falls from 1 to
                // 0; the button tag is left as it is.
                if (lastSurroundStatus == 1 && surround == 0) {
                    surroundBtn.setBackgroundResource(R.drawable.ic_surround_off);
                }
                lastSurroundStatus = surround;
                // The drone's tracking bit is authoritative for the GPS-follow button: it resets
                // the icon and Boolean tag on every packet.
                if (0 == trackBit) {
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                    gpsFollowBtn.setTag(false);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                } else if (1 == trackBit) {
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
                    gpsFollowBtn.setTag(true);
                }
                gpsFollowBtn.setTag(R.id.gps_follow_btn, false);

                // Only the first matching condition sets the alert text and tip, in this order of
                // priority. The flying tip plays for the first four flying packets; firstFly
                // restarts when the landing bit is seen.
                if (flyBit == 1 && firstFly < 4) {
                    planeAlertTv.setText(R.string.fly_mode);
                    SoundTipsUtils.play(3);
                    firstFly++;
                } else if (trackBit == 1) {
                    SoundTipsUtils.play(8);
                    planeAlertTv.setText(R.string.follow_mode);
                    mCurrentFlyState = 1;
                } else if (surround == 1) {
                    SoundTipsUtils.play(10);
                    planeAlertTv.setText(R.string.cycle_mode);
                    mCurrentFlyState = 2;
                } else if (point == 1) {
                    SoundTipsUtils.play(12);
                    planeAlertTv.setText(getString(R.string.point_mode));
                    mCurrentFlyState = 3;
                } else if (goHome == 1) {
                    SoundTipsUtils.play(5);
                    planeAlertTv.setText(getString(R.string.return_mode));
                    mCurrentFlyState = 4;
                } else if (toLand == 1) {
                    SoundTipsUtils.play(4);
                    planeAlertTv.setText(R.string.down_mode);
                    firstFly = 0;
                } else if (interference == 1) {
                    SoundTipsUtils.play(7);
                    planeAlertTv.setText(R.string.Geomagnetic_interference);
                } else if (arXYAF == 1) {
                    planeAlertTv.setText(R.string.far);
                } else if (gpsSingal == 1) {
                    if (gpsLocated == 0) {
                        SoundTipsUtils.play(11);
                        planeAlertTv.setText(R.string.text_wait_gps);
                    } else {
                        SoundTipsUtils.play(2);
                        planeAlertTv.setText(R.string.hold_point_mode);
                    }
                    isGpsMode = true;
                } else if (gpsSingal == 0 && lastGPSMode == 1) {
                    SoundTipsUtils.play(13);
                } else {
                    SoundTipsUtils.play(1);
                    planeAlertTv.setText(R.string.hold_mode);
                    isGpsMode = false;
                }
                lastGPSMode = gpsSingal;

                // Independent calibration flow: the type-3 dialog stays up while bit 0 is set, and
                // when the bit clears, a type-1 completion dialog shows and closes itself after 3
                // s.
                if (calibrationHook0 == 1) {
                    if (mCalibrationDialog2 == null) {
                        mCalibrationDialog2 = new CalibrationDialog(this, 3);
                    }
                    mCalibrationDialog2.show();
                } else {
                    if (mCalibrationDialog2 != null) {
                        mCalibrationDialog2.dismiss();
                        mCalibrationDialog2 = null;
                        mCompleteDialog = new CalibrationCompleteDialog(this, 1);
                        mCompleteDialog.show();
                        myHandler.sendEmptyMessageDelayed(NOTIFY_GUIDE_CALIBRATION_COMPLETE, 3000);
                    }
                }

                // Stage one of the two-step flow runs only while isMagXYCalib is 0; when bit 1
                // clears and the dialog existed, the flag moves to 1 so stage two may start.
                if (calibrationHook1 == 1 && isMagXYCalib == 0) {
                    isCalibration = true;
                    if (mCalibrationDialog == null) {
                        mCalibrationDialog = new CalibrationDialog(this, 1);
                    }
                    mCalibrationDialog.show();
                } else {
                    if (mCalibrationDialog != null) {
                        mCalibrationDialog.dismiss();
                        mCalibrationDialog = null;
                        isMagXYCalib = 1;
                    }
                }

                // Stage two needs the flag at 1; when bit 2 clears, the flag returns to 0 and a
                // type-0 completion dialog shows for 3 s.
                if (calibrationHook2 == 1 && isMagXYCalib == 1) {
                    isCalibration = true;
                    if (mCalibrationDialog1 == null) {
                        mCalibrationDialog1 = new CalibrationDialog(this, 2);
                    }
                    mCalibrationDialog1.show();
                } else {
                    if (mCalibrationDialog1 != null) {
                        mCalibrationDialog1.dismiss();
                        mCalibrationDialog1 = null;
                        isMagXYCalib = 0;
                        mCompleteDialog = new CalibrationCompleteDialog(this, 0);
                        mCompleteDialog.show();
                        isCalibration = false;
                        myHandler.sendEmptyMessageDelayed(NOTIFY_GUIDE_CALIBRATION_COMPLETE, 3000);
                    }
                }

                // The low-battery bit triggers the warning tip, a 5 s hint button and the same
                // tracking teardown used on landing, once per screen.
                if (lowerBatBit == 1 && !isLowBat) {
                    SoundTipsUtils.play(6);
                    lowPowerBtn.setVisibility(View.VISIBLE);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_LOW_HINT, 5000);
                    if (trackThread != null) {
                        trackThread.cancel();
                        showToast(R.string.clear_the_picture_frame);
                    }
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (mControlConsumer != null) {
                        mControlConsumer.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);

                    lowPower = true;
                    isLowBat = true;
                }

                // A flight record is opened when the drone reports unlocked and saved as soon as
                // it reports locked, so every status packet drives this pair.
                if (unLockBit == 1) {
                    initFlightBean();
                } else {
                    saveFlightBean();
                }
                break;
            // remote control voltage
            case 4001:
                // Value is hundredths of a volt. Example: 740 gives 7.40 V; the level helper maps
                // it to an icon level.
                flyInfoControlV = (float) ((float) (ByteUtils.byte2Short(value)) / 100.0);
                remoteControlVIv.setImageLevel(VoltageUtils.getPlaneLevel(flyInfoControlV));
                break;
            // plane voltage
            case 4000:
                flyInfoPlaneV = (float) ((float) (ByteUtils.byte2Short(value)) / 100.0);
                LogUtils.i("flyInfoPlaneV", flyInfoPlaneV);
                int planeLevel = VoltageUtils.getPlaneLevel(flyInfoPlaneV);
                planeVIv.setImageLevel(planeLevel);
                break;
            // settings save result
            case 4013:
                // Success replies count only while the popup is in save mode; the first one after
                // opening settings shows the dialog and leaves save mode, and the dialog is
                // dismissed 1.5 s later whether or not it was shown.
                if (settingPopupWindow.isSave()) {
                    if (value[0] == 1) {
                        setCount++;
                        if (settingPopupWindow != null) {
                            settingPopupWindow.sendSuccess();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        Resources resource = this.getResources();
                        String saveSuccess = resource.getString(R.string.set_success);
                        builder.setMessage(saveSuccess);
                        AlertDialog dialog = builder.create();
                        if (setCount == 1) {
                            dialog.show();
                            settingPopupWindow.setSave(false);
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 1500);
                    }
                }
                break;
            // distance, height and speeds
            case 4005:
                // Each field is a two-byte value in tenths. Example: 123 gives 12.3 m for
                // distance.
                float distance = ObjectUtils.byte2ToShort(new byte[]{value[0], value[1]}) / 10f;
                float height = ObjectUtils.byte2ToShort(new byte[]{value[2], value[3]}) / 10f;
                float xySpeed = ObjectUtils.byte2ToShort(new byte[]{value[4], value[5]}) / 10f;
                float zSpeed = ObjectUtils.byte2ToShort(new byte[]{value[6], value[7]}) / 10f;
                // Negative distance and horizontal speed are shown as 0, while height is zeroed
                // only between -2 and 0, so a real descent below the take-off point still appears.
                if (distance < 0)
                    distance = 0;
                if (height < 0 && height > -2)
                    height = 0;
                if (xySpeed < 0)
                    xySpeed = 0;
                // Maximum distance, altitude and speed are kept only while a flight record is
                // open.
                if (flightBean != null) {
                    if (distance > flightBean.getDistance()) {
                        flightBean.setDistance(distance);
                    }
                    if (height > flightBean.getAltitude()) {
                        flightBean.setAltitude(height);
                    }
                    if (xySpeed > flightBean.getSpeed()) {
                        flightBean.setSpeed(xySpeed);
                    }
                }
                // isFlying compares the displayed text with this format at all-zero values, so the
                // two must change together.
                StringBuffer info = new StringBuffer(String.format("D:%s H:%s DS:%s VS:%s", distance, height, xySpeed, zSpeed));
                planeDistanceInfoTv.setText(info);
                break;
            // satellite count
            case 4003:
                // Satellite count buckets: 0–2 gives 0, 3–5 gives 1, 6–10 gives 2, and 11 or more
                // gives 3. A negative byte fails the first test and falls into level 1.
                gpsValue = value[0];
                if (gpsValue >= 0 && gpsValue < 3) {
                    gpsStatus = 0;
                } else if (gpsValue < 6) {
                    gpsStatus = 1;
                } else if (gpsValue < 11) {
                    gpsStatus = 2;
                } else {
                    gpsStatus = 3;
                }
                tvGpsStatus.setText(String.valueOf(value[0]));
                gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsStatus]);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a record stamped with the current time only if none is open, so repeated unlocked
     * packets keep the first timestamp.
     */
    private void initFlightBean() {
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    /**
     * Saves the open record and clears it so the next unlock starts a new one; with no record,
     * every locked packet logs an error line.
     */
    private void saveFlightBean() {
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

    private void addLog(String log) {
        if (log != null) {
            LogRecordUtils.addLog(log);
        }
    }

    /**
     * True only when the readout is not the all-zero text and the plane has a nonzero position.
     */
    private boolean isFlying() {
        return !"D:0.0 H:0.0 DS:0.0 VS:0.0".equals(planeDistanceInfoTv.getText().toString()) && 0 != nowPlaneLat && 0 != nowPlaneLon;
    }

    /**
     * Counts how many flying packets have played the flying tip in packet 4012; capped at 4 and
     * reset by the landing bit.
     */
    private int firstFly = 0;

    /**
     * 启动震动
     */
    public void vibrate() {
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null && vib.hasVibrator()) {
            vib.vibrate(200);
        }
    }

    /**
     * Builds the gesture dialog title with two image markers in the text, then replaces each
     * marker with an ImageSpan of its gesture picture; the exclusive flags keep later typed text
     * from joining a span.
     */
    public CharSequence getDetectorHandDialogTitle() {
        String BITMAP0 = "[BITMAP0]";
        String BITMAP1 = "[BITMAP1]";
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan is0 = new ImageSpan(getContext(), bitmap0);
        ImageSpan is1 = new ImageSpan(getContext(), bitmap1);
        String info;
        if (AppUtils.isChinese()) {
            info = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作." + "右手" + BITMAP0 + "为录像,右手" + BITMAP1 + "为拍照";
        } else {
            info = "Warm tip:Under the adequate light circumstances, camera follows the light direction," +
                    "within 3 meters. " + BITMAP0 + ":Take Video " + BITMAP1 + ":Take Photos";
        }

        // Each marker occurs once in either language's text, so indexOf finds the range to cover.
        int index0 = info.indexOf(BITMAP0);
        int index1 = info.indexOf(BITMAP1);
        SpannableString string = new SpannableString(info);
        string.setSpan(is0, index0, index0 + BITMAP0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(is1, index1, index1 + BITMAP1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * Resumes the map and re-enables gesture detection if its thread is running; onPause does the
     * reverse.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapLayout.onResume();
        if (detectorHandThread != null) {
            detectorHandThread.setAction(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapLayout.onPause();
        // Recording stops when the screen leaves the foreground.
        if (isVideo) {
            record(false);
        }
        if (detectorHandThread != null) {
            detectorHandThread.setAction(false);
        }
    }

    /**
     * Unregisters the telemetry listener first so no more data() calls arrive, then stops the map,
     * the control, follow, orbit and waypoint streams, and both frame threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("--onDestroy--");
        MyApplication.getInstance().setAnalysisListener(null);
        mapLayout.onDestroy();
        RxThread.getInstance().dispose(mFollowDisposable);
        RxThread.getInstance().dispose(mControlDisposable);
        RxThread.getInstance().dispose(mAroundDisposable);
        RxThread.getInstance().dispose(mPointFlyDisposable);
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
        }
    }

    /**
     * Every finish, whether from back, album or flight record, advances the stored plane index
     * after the activity is finished.
     */
    @Override
    public void finish() {
        super.finish();
        sharedPreferencesUtils.nextPlaneIndex();
    }

    private long mExitTime;

    /**
     * Requires two back presses within 2 s to leave; the first only shows a hint.
     */
    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        if (tempTime - mExitTime > 2000) {
            mExitTime = tempTime;
            showToast(getText(R.string.double_click_exit).toString());
        } else {
            finish();
        }
    }

    /**
     * Used for touch zoom on the video: only move gestures act, nudging the view 0.05 per event
     * against the sign of the finger's motion; scale gestures are ignored.
     */
    private class GestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {
        @Override
        public void onMove(MultiTouchGestureDetector detector) {
            super.onMove(detector);
            // Each event adds a fixed step whatever the move distance. Example: three events with
            // negative Y movement raise mTranslationY by 0.15.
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

        @Override
        public void onScale(MultiTouchGestureDetector detector) {
        }
    }

    /**
     * Shown centred on screen when low battery blocks tracking, GPS follow or waypoint flight.
     */
    public void showLowPowerToast() {
        showCenterToast(R.string.low_power_hint);
    }

    public void showCenterToast(int resId) {
        Toast toast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Created on the main thread during construction, so all handled messages, including those
     * posted by the worker threads, run on the UI thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_TYPE_PHOTO:
                    photoBtn.setBackgroundResource(R.drawable.ic_photo);
                    break;
                case NOTIFY_TYPE_GPS_STATUS_IV:
                    gpsStatusIv.setEnabled(true);
                    break;
                // Three-step photo countdown: the first message has no obj and shows "3", then
                // reposts itself with "2" and "1" one second apart, and after "1" posts
                // NOTIFY_PHOTO 1 s later. The phone vibrates only at "3".
                case 180501:
                    SoundPoolUtils.play(getContext(), R.raw.countdown);
                    //缩放
                    AnimationSet as = new AnimationSet(true);
                    // Each number shrinks from 18x to normal size around its centre while fading
                    // out over 900 ms; fillAfter keeps it invisible until the next number starts.
                    ScaleAnimation sa = new ScaleAnimation(18f, 1f, 18f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    sa.setDuration(900);
                    as.addAnimation(sa);
                    //透明
                    AlphaAnimation aa = new AlphaAnimation(1, 0);
                    aa.setDuration(900);
                    as.addAnimation(aa);
                    as.setFillAfter(true);
                    String index = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(index);
                    handCountDownTv.startAnimation(as);
                    Message message = new Message();
                    message.what = 180501;
                    switch (index) {
                        case "3":
                            vibrate();
                            message.obj = "2";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        case "2":
                            message.obj = "1";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;
                // Gesture record toggle: presses the record button, vibrates, plays the record
                // sound and re-enables detection 3 s later.
                case 180502:
                    recVideoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtils.play(getContext(), R.raw.video_rec);
                    //重开检测
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                // Tracker box in the 1280x720 frame as left, top, width, height; any zero value
                // skips the update. Example: {640, 360, 128, 72} with factors 0.667 draws a box
                // from (960, 540) to (1152, 648).
                case 180601:
                    int[] data = (int[]) msg.obj;
                    if (data[0] != 0 && data[1] != 0 && data[2] != 0 && data[3] != 0) {
                        Rect rect = new Rect();
                        rect.left = (int) (data[0] / coefficientX);
                        rect.top = (int) (data[1] / coefficientY);
                        rect.right = rect.left + (int) (data[2] / coefficientX);
                        rect.bottom = rect.top + (int) (data[3] / coefficientY);
                        followView.setFollowRect(rect);
                        // The PID rotation is computed from the box centre in frame pixels (left
                        // plus half the width) and sent only while a follow target is active.
                        int rotate = FollowUtils.getPidRotate(data[0] + data[2] / 2);
                        if (isFollow) {
                            if (mControlConsumer != null) {
                                mControlConsumer.setRotate(rotate);
                            }
                        }
                    }
                    break;
                case 180602:
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                // Target lost: stops rotation commands, resets the PID, sends rotation 64, clears
                // the box after 200 ms and asks the user to draw a new one.
                case 180600:
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (mControlConsumer != null) {
                        mControlConsumer.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;
                case NOTIFY_HIDE_FLY_ALERT:
                    planeAlertTv.setText("");
                    break;
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;
                case NOTIFY_TYPE_LOW_HINT:
                    lowPowerBtn.setVisibility(View.GONE);
                    break;
                // Ends the one-second take-off pulse started in onClick and restores the button.
                case NOTIFY_TO_FLY:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToFlyValue(0);
                    }
                    toFlyBtn.setEnabled(true);
                    toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_off);
                    break;
                case NOTIFY_TO_LAND:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToLandValue(0);
                    }
                    toLandBtn.setEnabled(true);
                    toLandBtn.setBackgroundResource(R.drawable.ic_to_land_off);
                    break;
                case NOTIFY_TYPE_BITE_LOW_HINT:
                    lowBitePower = false;
                    lowPowerBtn.setVisibility(View.GONE);
                    break;
                // Fades the placeholder background out over 1 s; clearing isFigure stops
                // onUpdateFrame from queuing a second fade.
                case 3004:
                    if (backgroundIv != null) {
                        isFigure = false;
                        ObjectAnimator oa = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1f, 0);
                        oa.setDuration(1000);
                        oa.start();
                    }
                    break;
                // Takes the photo through the button, flashes a white overlay fading from 0.9 to 0
                // over 800 ms, and resumes gesture detection 1.2 s later.
                case NOTIFY_PHOTO:
                    photoBtn.callOnClick();
                    backgroundIv.setBackgroundColor(Color.WHITE);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0f);
                    objectAnimator.setDuration(800);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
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
                    objectAnimator.start();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                    }
                    break;
                // Ends the one-second GPS-follow pulse sent on start or stop.
                case NOTIFY_TO_FOLLOW_CANCEL:
                    mFollowConsumer.setFollow(false);
                    break;
                // Ends the one-second unlock pulse and restores the unlock button.
                case NOTIFY_TYPE_UNLOCK:
                    unLockBtn.setEnabled(true);
                    unLockBtn.setBackgroundResource(R.drawable.ic_unlock_off);
                    if (mControlConsumer != null) {
                        mControlConsumer.setUnLockValue(0);
                    }
                    break;
                // Disposes only the last peripherals command stored by the camera rocker.
                case NOTIFY_TO_STOP_THREAD:
                    RxThread.getInstance().dispose(mPeripheralsDisposable);
                    break;
                case NOTIFY_TO_MSG_PARAM:
                    if (settingPopupWindow != null) {
                        settingPopupWindow.setProgressDismiss();
                    }
                    break;
                // Auto-close of the calibration completion dialog, posted 3 s after either
                // calibration flow finishes.
                case NOTIFY_GUIDE_CALIBRATION_COMPLETE:
                    isCalibration = false;
                    if (mCompleteDialog != null) {
                        mCompleteDialog.dismiss();
                    }
                    break;
                default:
            }
        }
    };
}
