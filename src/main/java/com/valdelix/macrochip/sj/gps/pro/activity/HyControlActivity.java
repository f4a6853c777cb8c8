/*
 * Runs the drone control screen on top of the BasePlayActivity video view. It turns rocker, button
 * and gesture input into drone commands, and shows telemetry on indicators and a map. Buttons
 * write command values into mControlConsumer, which is subscribed to an RxThread observable. Most
 * one-shot commands are pulses: a value is set to 1, and a delayed myHandler message sets it back
 * to 0. Telemetry arrives through data() once the activity registers as the application's analysis
 * listener. The tracking and hand-detection threads receive every video frame from onUpdateFrame
 * and report back through messages to myHandler, which also drives the timers, the waypoint resend
 * loop and the animations.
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
import com.valdelix.macrochip.sj.gps.pro.utils.SoundPoolUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.rx.RxThread;
import com.valdelix.macrochip.rx.hy.LgAroundOnSubscribe;
import com.valdelix.macrochip.rx.hy.LgFollowConsumer;
import com.valdelix.macrochip.rx.hy.LgHyControlConsumer;
import com.valdelix.macrochip.rx.hy.LgPointConsumer;
import com.valdelix.macrochip.rx.hy.LgPointOnSubscribe;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.dialog.ZoomDialog;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.thread.CameraThread;
import com.valdelix.macrochip.sj.gps.pro.thread.DetectorHandThread;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.utils.ByteUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SoundTipsUtils;
import com.valdelix.macrochip.sj.gps.pro.view.EditModeView;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.valdelix.macrochip.sj.gps.pro.view.VRocker;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as three listeners at once: AnalysisListener delivers drone packets to data(),
 * OnClickListener routes every button registered in initView to onClick, and LocationListener
 * feeds the phone's own position to the GPS follow logic through onLocationChanged.
 */
public class HyControlActivity extends BasePlayActivity implements AnalysisListener, View.OnClickListener, LocationListener {

  @BindView(R.id.album_btn)
  CustomButton albumBtn;
  @BindView(R.id.flight_record_btn)
  CustomButton flightRecordBtn;
  @BindView(R.id.rev_btn)
  CustomButton revBtn;
  @BindView(R.id.back_btn)
  CustomButton backBtn;
  @BindView(R.id.show_control_btn)
  CustomButton showControlBtn;
  @BindView(R.id.plane_v_iv)
  ImageView planeVIv;
  @BindView(R.id.remote_control_v_iv)
  ImageView remoteControlVIv;
  @BindView(R.id.plane_alert_tv)
  TextView planeAlertTv;
  @BindView(R.id.setting_btn)
  CustomButton settingBtn;
  @BindView(R.id.tv_gps_status)
  TextView tvGpsStatus;
  @BindView(R.id.gps_status_iv)
  ImageView gpsStatusIv;
  @BindView(R.id.show_follow_btn)
  CustomButton showFollowBtn;
  @BindView(R.id.vr_btn)
  CustomButton vrBtn;
  @BindView(R.id.btn_switch_lens)
  CustomButton btnSwitchLens;
  @BindView(R.id.background_iv)
  ImageView backgroundIv;
  @BindView(R.id.plane_distance_info_tv)
  TextView planeDistanceInfoTv;
  @BindView(R.id.left_rv)
  RockerView leftRv;
  @BindView(R.id.right_rv)
  RockerView rightRv;
  @BindView(R.id.top_layout)
  LinearLayout topLayout;
  @BindView(R.id.track_btn)
  CustomButton trackBtn;
  @BindView(R.id.photo_btn)
  CustomButton photoBtn;
  @BindView(R.id.map_show_btn)
  CustomButton mapShowBtn;
  @BindView(R.id.map_type_btn)
  CustomButton mapTypeBtn;
  @BindView(R.id.map_layout)
  CustomMapView mapLayout;
  @BindView(R.id.delete_marker_btn)
  Button deleteMarkerBtn;
  @BindView(R.id.delete_single_marker_btn)
  Button deleteSingleMarkerBtn;
  @BindView(R.id.marker_send_btn)
  Button markerSendBtn;
  @BindView(R.id.tlog_tv)
  TextView tLogTv;
  @BindView(R.id.rec_video_btn)
  CustomButton recVideoBtn;
  @BindView(R.id.video_time_chr)
  Chronometer videoTimeChr;
  @BindView(R.id.stream_info_tv)
  TextView streamInfoTv;
  @BindView(R.id.control_layout1)
  LinearLayout controlLayout1;
  @BindView(R.id.control_layout2)
  LinearLayout controlLayout2;
  @BindView(R.id.detector_hand_btn)
  CustomButton detectorHandBtn;
  @BindView(R.id.hand_count_down_tv)
  TextView handCountDownTv;
  @BindView(R.id.gps_follow_btn)
  CustomButton gpsFollowBtn;
  @BindView(R.id.map_zoom_btn)
  CustomButton mapZoomBtn;
  @BindView(R.id.btn_zoom)
  CustomButton zoomBtn;
  @BindView(R.id.zoom_dialog)
  ZoomDialog zoomDialog;
  @BindView(R.id.btn_switch_lens_rl)
  RelativeLayout btnSwitchLensRl;
  @BindView(R.id.go_home_btn)
  CustomButton goHomeBtn;
  @BindView(R.id.to_fly_btn)
  CustomButton toFlyBtn;
  @BindView(R.id.to_land_btn)
  CustomButton toLandBtn;
  @BindView(R.id.surround_btn)
  CustomButton surroundBtn;
  @BindView(R.id.around_btn)
  CustomButton aroundBtn;
  @BindView(R.id.unlock_btn)
  CustomButton unLockBtn;
  @BindView(R.id.music_btn)
  CustomButton musicBtn;
  @BindView(R.id.low_power)
  Button lowPowerBtn;
  @BindView(R.id.vtv_camera_up_down)
  VRocker vtvCameraUpDown;
  @BindView(R.id.btn_ptz_rl)
  RelativeLayout ptzBtnRl;
  private SharedPreferencesUtils sharedPreferencesUtils;
  /**
   * Overlay added to mLayout in onCreate; the music button shows it in place of contentView, and
   * its close listener swaps the two back.
   */
  private EditModeView editModeView;
  /**
   * Indexed by gpsStatus, which data() derives from the satellite count and keeps in the range 0
   * to 3.
   */
  private final static int[] GPS_STATUS_RES = {R.drawable.ic_gps_0, R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5};
  /**
   * Non-null only while visual tracking is on; the track button creates it and the track-off,
   * return-home, land and destroy paths cancel it and set it back to null.
   */
  private TrackThread trackThread;//跟随线程
  /**
   * Non-null only while hand detection is on; onUpdateFrame feeds it frames, and onResume and
   * onPause switch it with setAction.
   */
  private DetectorHandThread detectorHandThread;
  private FollowView followView;
  /**
   * Ratio between the 1280x720 frame used for tracking and the on-screen view. It is computed on
   * the first follow selection and reused for later selections and for every tracking result. On a
   * 1920-wide view it is 1280/1920, about 0.667.
   */
  private double coefficientX = 0;//跟随点坐标系数
  private double coefficientY = 0;//跟随点坐标系数
  private List<Byte> flyInfoDistanceStats = new ArrayList<>();
  private double nowPlaneLon = 0.0, nowPlaneLat = 0.0;
  private float nowPlaneAngle = 0.0f;
  private SettingPopupWindow settingPopupWindow;
  /**
   * Together with gpsButtonClickCount, this detects three taps on the GPS icon, each coming less
   * than one second after the previous one.
   */
  private long gpsButtonClickTime = 0;
  private int gpsButtonClickCount = 0;
  /**
   * Height in metres, decoded from action 3002, shown on screen and sent with each waypoint
   * upload.
   */
  private float verticalDistance;//垂直距离
  private float levelDistance;//水平距离
  private float verticalSpeed;//垂直速度
  private float levelSpeed;//水平速度
  /**
   * Set when the user draws a target box and cleared when the target is lost; tracking results
   * turn into rotate commands only while this is true.
   */
  private boolean isFollow = false;
  /**
   * Once set, tracking, GPS follow and waypoint sending are refused with a centred low-power
   * toast. Nothing in this class clears it.
   */
  private boolean lowPower = false;
  /**
   * Bucket of the satellite count, from 0 to 3, used as an index into GPS_STATUS_RES.
   */
  private int gpsStatus = 0;
  private boolean isLowBat;
  /**
   * Latch for the remote photo flag. It is set when a packet reports Photo 0, so a Photo 1 takes a
   * single picture and is ignored until the flag drops again.
   */
  private boolean isPhoto;
  private int planeYAngle = 0;
  private int planeXAngle = 0;
  /**
   * Counts setting receipts so that only the first receipt after the settings popup opens shows
   * the success dialog. Starting at -1 keeps the receipt for the sendSettingData call in onCreate
   * silent, because that receipt only raises the count to 0.
   */
  private int setCount = -1;
  private float flyInfoPlaneV;
  private float flyInfoControlV;
  private String lastLog1;
  private String lastLog2;
  private String lastLog3;
  private String lastLog4;
  private int filterLogCount2;
  private int filterLogCount3;
  /**
   * These flags start true, and setDefaultStatus writes isBack into the one-key-back value.
   */
  private boolean isFly = true;
  private boolean isLand = true;
  private boolean isBack = true;
  private boolean isAround = true;
  private boolean isPoint = true;
  private boolean isFigure = false;
  private boolean lowBitePower = false;
  /**
   * Phone location source; this activity is its listener, and mLocation keeps the latest fix.
   */
  private LocationUtils mLocationUtils;//定位工具类
  private Location mLocation;//当前定位点
  private AlertDialog promptDialog;
  private String[] prompt;
  private AlertDialog onErrorDialog;//视频错误弹窗
  /**
   * Holds the command values written by this activity; it is built from both rockers so it can
   * read stick positions too.
   */
  private LgHyControlConsumer mControlConsumer;
  private Disposable mControlDisposable;
  /**
   * Kept for the whole activity but only subscribed while GPS follow is on; its subscription is
   * mFollowDisposable.
   */
  private LgFollowConsumer mFollowConsumer;
  private Disposable mFollowDisposable;
  private LgPointConsumer mPointFlyConsumer;
  private Disposable mPointFlyDisposable;
  private Disposable mAroundDisposable;
  /**
   * Snapshot of the map markers taken when the upload is confirmed. Receipts for action 3003 mark
   * entries as acknowledged, and the NOTIFY_INIT_POINT_CHANGE check resends the list until all
   * entries are acknowledged.
   */
  private List<LngLat> mLngLats;//标记的航点
  private final int NOTIFY_INIT_POINT_CHANGE = 3501;
  private Disposable mPointDisposable;
  /**
   * True while recording. data(), onPause and the hand-detection threads read it, and the record
   * listener and the remote camera flag change it.
   */
  private boolean isVideo = false;//是否在录像
  /**
   * Time of the last back press that only showed the exit hint; a second press within 2000 ms
   * finishes the activity.
   */
  private long mExitTime;//退出时间
  /**
   * Time of the last accepted photo; requests arriving within 800 ms of it are dropped.
   */
  private long mPhotographLastTime;//上次拍照时间
  /**
   * Record of the current flight. It is created when the drone reports it is armed, raised to the
   * running maxima by GPS packets, and saved and cleared when it reports disarmed.
   */
  private FlightBean flightBean;
  private FlightDao flightDao;
  /**
   * Current zoom of the video, kept between MIN_SCALE_FACTOR and MAX_SCALE_FACTOR in steps of 0.2.
   */
  private int mFlyHeight;
  private float mScaleFactor = 1f;//缩放倍数
  /**
   * Message codes for myHandler. Most of them end a command pulse or restore a button after a
   * delay set in onClick.
   */
  private final static int NOTIFY_TO_CYCLE = 12002;//设置环绕
  private final static int NOTIFY_TO_CANCEL = 12003;//取消当前任务
  private final static int NOTIFY_TO_FOLLOW = 12004;//设置随航
  private final static int NOTIFY_TO_BACK = 12005;//一键返航
  private final static int NOTIFY_UPDATE_FLY_ALERT = 12006;//更新飞机提示语
  private final static int NOTIFY_HIDE_FLY_ALERT = 12007;//关闭飞机提示语
  private final static int NOTIFY_TO_FLY = 12008;//一键起飞
  private final static int NOTIFY_TO_LAND = 12009;//一键降落
  private final static int NOTIFY_TO_STOP = 12010;//一键停止
  private final static int NOTIFY_TO_MSG_PARAM = 5003;//关闭设置进度
  private final static int NOTIFY_TO_PHOTO = 5004;//恢复拍照按钮
  private final static int NOTIFY_PHOTO = 12012;//拍照
  private final static int NOTIFY_CONTINUE_DETECTOR = 12013;//继续检测
  private final static int NOTIFY_CLEAN_FOLLOW_RECT = 12014;//清除跟随区域
  public final static int NOTIFY_TYPE_STREAM_INFO = 12018;
  public final static int NOTIFY_TYPE_PHOTO = 12027;//恢复拍照按钮图标
  public final static int NOTIFY_TYPE_UNLOCK = 12030;//解锁按钮复位
  public final static int NOTIFY_TYPE_LOW_HINT = 12031;//低电量常量
  public final static int NOTIFY_TYPE_BITE_LOW_HINT = 12032;//低电量常量
  /**
   * Mirrors the armed flag of the latest plane packet: true for any Armed value other than 0.
   */
  private boolean isUnlock;
  public final static int NOTIFY_TYPE_GPS_STATUS_IV = 12026;//gps搜星
  private final int NOTIFY_INIT_POINT_INFO = 3500;

  /**
   * Pan offsets of the video, changed in steps of 0.05 by one-finger moves and sent to
   * FunctionHelper.setTranslation.
   */
  private float mTranslationX;
  private float mTranslationY;
  /**
   * True while the zoom dialog is shown; the zoom button flips it.
   */
  protected boolean isCameraZoom;
  /**
   * Set only when a plane packet reports GpsFine, and cleared by the waypoint-wait and hover
   * branches. While it is true, lens switching is refused on chipMaker 3 and MR100 devices.
   */
  protected boolean isGpsMode = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setShowPhotoAnimation(false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_control);
    ButterKnife.bind(this);
    editModeView = new EditModeView(this);
    mLayout.addView(editModeView);
    initView();
    initListener();
    initYuvListener();
    // Registers for drone packets so that data() gets called; onDestroy unregisters with null.
    MyApplication.getInstance().setAnalysisListener(this);
    if (settingPopupWindow == null) {
      settingPopupWindow = new SettingPopupWindow(getContext());
    }
    // The receipt for these settings comes back as action 3004. Since setCount is still -1 at this
    // point, that receipt shows no dialog.
    settingPopupWindow.sendSettingData();
    setTouchZoomScale(true);
    initTouchZoom(new GestureDetectorListener());
  }

  private void initView() {
    // The control consumer is subscribed first, so it exists before any button can reach the many
    // calls made on it without a null check.
    mControlConsumer = new LgHyControlConsumer(leftRv, rightRv);
    mControlDisposable = RxThread.getInstance().getObservable(0, 200).subscribe(mControlConsumer);
    mFollowConsumer = new LgFollowConsumer();
    sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
    followView = new FollowView(getContext());
    // Inserted at index 1 of mLayout, filling it, so the tracking box is drawn in a fixed place
    // among the layout's children.
    mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    mLocationUtils = new LocationUtils(getContext());
    mLocationUtils.setLocationListener(this);
    // Makes the first video frame in onUpdateFrame trigger the background fade once.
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
    // Button tags hold toggle state: boolean tags are on/off flags, and the integer tags of the
    // map type and surround buttons are 0 or 1.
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
    gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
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
    zoomBtn.setOnClickListener(this);
    zoomDialog.setOnZoomListener(onZoomListener);
    // Both rockers report values from 0 to 127 on each axis; 64 is the centre value that the
    // tracking code writes to stop rotation.
    leftRv.setMaxY(127);
    leftRv.setMaxX(127);
    rightRv.setMaxY(127);
    rightRv.setMaxX(127);
    editModeView.setVisibility(View.GONE);
    prompt = getResources().getStringArray(R.array.prompt);
    editModeView.setOnCloseListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editModeView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
      }
    });
    // The lens switch button is only shown for optical-flow builds, and the gimbal tilt control
    // only when drone type is 3.
    if (MyApplication.isOpticalFlow()) {
      btnSwitchLensRl.setVisibility(View.VISIBLE);
    } else {
      btnSwitchLensRl.setVisibility(View.GONE);
    }
    if (MyApplication.drone == 3) {
      ptzBtnRl.setVisibility(View.VISIBLE);
    } else {
      ptzBtnRl.setVisibility(View.GONE);
    }
    // For these VGA2 device types the background fades at once instead of waiting for the first
    // frame.
    if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2 ||
        PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320 ||
        PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
      myHandler.sendEmptyMessage(3004);//淡出背景图
    }

  }

  private void initListener() {
    // Each map tap adds a marker. The marker-send button uploads all markers as the waypoint
    // route, and the delete buttons remove all markers or only the last one.
    mapLayout.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
      @Override
      public void onMapClick(LngLat lngLat) {
        mapLayout.addMarker(lngLat);
      }
    });

    // Offset 1 tilts the camera down one degree and offset 2 tilts it up one, clamped to 0 to 90.
    // Each event resends the angle, even when clamped: at 90, offset 2 resends 90.
    vtvCameraUpDown.setProgressChangedListener(new VRocker.onProgressChangedListener() {
      @Override
      public void onProgressChanged(int index, int offset) {
        if (offset == 1) {
          if (mAngle <= 0) {
            mAngle = 0;
          } else {
            mAngle--;
          }
          CameraThread.sendCmd(mAngle);

        } else if (offset == 2) {
          if (mAngle >= 90) {
            mAngle = 90;
          } else {
            mAngle++;
          }
          CameraThread.sendCmd(mAngle);

        }
      }
    });
  }

  @Override
  public void onUpdateFrame(int width, int height, byte[] dataYUV) {
    super.onUpdateFrame(width, height, dataYUV);
    if (detectorHandThread != null) {
      detectorHandThread.setYuvInfo(dataYUV, width, height);
      detectorHandThread.setRecording(isVideo);
    }
    if (trackThread != null) {
      trackThread.setYuvInfo(dataYUV, width, height);
    }
    if (isFigure) {
      isFigure = false;
      myHandler.sendEmptyMessage(3004);//淡出背景图
    }
  }

  /**
   * Pinch scaling is left empty here, so only one-finger moves pan the video.
   */
  private class GestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {

    @Override
    public void onScale(MultiTouchGestureDetector detector) {

    }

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
  }

  private void initYuvListener() {
    followView.setOnFollowListener(new FollowView.OnFollowListener() {
      // Converts the box drawn on screen into 1280x720 frame coordinates for the tracker. On a
      // 1920x1080 view, a box at left 960 with width 300 becomes left 640 with width 200. The
      // third and fourth values are a width and a height, not end points.
      @Override
      public void follow(int left, int top, int width, int height) {
        // Computed only once, on the first selection; a layout change after that keeps the old
        // ratio.
        if (coefficientX == 0 || coefficientY == 0) {
          coefficientX = (float) 1280 / (float) contentView.getWidth();
          coefficientY = (float) 720 / (float) contentView.getHeight();
        }
        int startX = (int) ((float) left * coefficientX);
        int startY = (int) (top * coefficientY);
        int endX = (int) (width * coefficientX);
        int endY = (int) (height * coefficientY);
        LogUtils.i("开始跟随", startX, startY, endX, endY);
        int[] followArray = new int[]{startX, startY, endX, endY};
        isFollow = true;
        if (trackThread != null)
          trackThread.setFollowData(followArray);
      }

      @Override
      public void onError() {
        myHandler.sendEmptyMessage(180600);//跟丢目标
      }
    });

    followView.setOnTouchListener(new View.OnTouchListener() {
      // Any new touch on the overlay stops the current tracking before the next box is drawn.
      // Returning false lets FollowView still receive the touch.
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (trackThread != null) {
              trackThread.setFollow(false);
            }
            break;
        }
        return false;
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.unlock_btn:
        // Sends a 1000 ms unlock pulse. The button stays disabled until NOTIFY_TYPE_UNLOCK sets
        // the value back to 0 and restores its icon.
        mControlConsumer.setUnlockValue(1);
        unLockBtn.setBackgroundResource(R.drawable.ic_unlock_on);
        unLockBtn.setEnabled(false);
        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
        break;
      case R.id.back_btn:
        finish();
        break;
      case R.id.show_control_btn:
        // Showing the flight controls turns off touch zoom and enables rocker input, and hiding
        // them does the reverse, so the sticks and pinch zoom never act at the same time.
        if (ViewUtils.isVisible(controlLayout1)) {
          controlLayout1.setVisibility(View.GONE);
          controlLayout2.setVisibility(View.GONE);
          unLockBtn.setVisibility(View.GONE);
          leftRv.setVisibility(View.INVISIBLE);
          rightRv.setVisibility(View.INVISIBLE);
          showControlBtn.setBackgroundResource(R.drawable.ic_control_off);
          setTouchZoomScale(true);
          mControlConsumer.setRocker(false);
        } else {
          controlLayout1.setVisibility(View.VISIBLE);
          controlLayout2.setVisibility(View.VISIBLE);
          unLockBtn.setVisibility(View.VISIBLE);
          leftRv.setVisibility(View.VISIBLE);
          rightRv.setVisibility(View.VISIBLE);
          showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
          setTouchZoomScale(false);
          mControlConsumer.setRocker(true);
        }
        break;
      case R.id.show_follow_btn:
        if (ViewUtils.isVisible(gpsFollowBtn)) {
          gpsFollowBtn.setVisibility(View.GONE);
          trackBtn.setVisibility(View.GONE);
        } else {
          gpsFollowBtn.setVisibility(View.VISIBLE);
          trackBtn.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.photo_btn:
        photograph();
        break;
      case R.id.rec_video_btn:
        record(!isVideo);
        break;
      case R.id.to_fly_btn:
        UnLookDialog toFlyDialog = new UnLookDialog(getContext());
        toFlyDialog.setTitle(R.string.to_fly_dialog_title);
        toFlyDialog.setMessage(R.string.to_fly_dialog_message);
        toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
          @Override
          public void onSuccess() {
            toFlyDialog.dismiss();
            // The take-off value stays 1 for 1000 ms; NOTIFY_TO_FLY then sets it to 0 and
            // re-enables the button.
            mControlConsumer.setToflyValue(1);
            toFlyBtn.setEnabled(false);
            toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_on);
            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
          }
        });
        toFlyDialog.show();
        break;
      case R.id.go_home_btn:
        // A true tag means return home is active, so this press sends a 1000 ms cancel pulse
        // instead of another return command.
        if ((boolean) goHomeBtn.getTag()) {
          if (mControlConsumer != null) {
            mControlConsumer.setCancelValue(1);
          }
          myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CANCEL, 1000);
          goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
          goHomeBtn.setTag(false);
        } else {
          UnLookDialog goHomeDialog = new UnLookDialog(getContext());
          goHomeDialog.setTitle(R.string.go_home_dialog_title);
          goHomeDialog.setMessage(R.string.go_home_dialog_message);
          goHomeDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onSuccess() {
              goHomeDialog.dismiss();
              goHomeBtn.setTag(true);
              // Confirming return home also fully stops visual tracking, exactly like turning
              // tracking off: the thread is cancelled, the rotation is re-centred to 64, GPS
              // follow is enabled again and the box is cleared 200 ms later.
              mControlConsumer.setOneKeyBack(1);
              goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_on);
              myHandler.sendEmptyMessageDelayed(NOTIFY_TO_BACK, 1000);
              if (trackThread != null) {
                trackThread.cancel();//取消线程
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
          goHomeDialog.show();
        }
        break;
      case R.id.detector_hand_btn:
        // Toggles the hand-gesture thread. It gets myHandler, so its countdown and recording
        // results come back as messages to this activity.
        if (detectorHandThread == null) {
          UnLookDialog dialogG = new UnLookDialog(getContext());
          dialogG.setTitle(getDetectorHandDialogTitle(), 13);
          dialogG.setMessage(R.string.detector_hand_dialog_message);
          dialogG.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onSuccess() {
              dialogG.dismiss();
              detectorHandThread = new DetectorHandThread(myHandler);
              detectorHandThread.start();
              detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on);
            }
          });
          dialogG.show();
        } else {
          detectorHandThread.cancel();
          detectorHandThread = null;
          detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off);
        }
        break;
      case R.id.flight_record_btn:
        // Leaving for the flight records or the album finishes this screen, and finish() also
        // advances the saved plane index.
        startActivity(com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity.class);
        finish();
        break;
      case R.id.setting_btn:
        if (settingPopupWindow == null) {
          settingPopupWindow = new SettingPopupWindow(getContext());
        }
        settingPopupWindow.show(view);
        // Resetting to 0 lets the next setting receipt raise the count to 1 and show the success
        // dialog; later receipts only dismiss theirs.
        setCount = 0;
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
      case R.id.album_btn:
        startActivity(MediaActivity.intent(getContext(), HyControlActivity.class, MyApplication.SAVE_PATH));
        finish();
        break;
      case R.id.btn_switch_lens:
        final OnSwitchCameraListener onSwitchCameraListener = new OnSwitchCameraListener() {
          @Override
          public void onStart() {
            ViewUtils.setEnabledByAlpha(btnSwitchLens, false);
          }

          @Override
          public void onEnd() {
            ViewUtils.setEnabledByAlpha(btnSwitchLens, true);
          }
        };
        // On chipMaker 3 or MR100 devices, lens switching is refused while the drone holds
        // position with GPS. The button is greyed from onStart to onEnd of the switch.
        if (PlayInfo.chipMaker == 3 || PlayInfo.isMr100()) {
          if (!isGpsMode) {
            FunctionHelper.switchCamera(onSwitchCameraListener, 5000);
          } else {
            showToast(R.string.gps_not_switch);
          }
        } else {
          FunctionHelper.switchCamera(onSwitchCameraListener, 5000);
        }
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
      case R.id.track_btn:
        // Visual tracking and GPS follow exclude each other: while one is on, the other's button
        // is disabled with reduced alpha.
        if (lowPower) {
          showLowPowerToast();
          return;
        }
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
      case R.id.gps_status_iv:
        long time = System.currentTimeMillis();
        // Counts taps less than one second apart. Starting fresh, the second tap makes the count 1
        // and the third makes it 2, which opens the plane search screen and disables the icon for
        // 1500 ms. A gap of one second or more resets the count to 0.
        if (time - gpsButtonClickTime < 1000) {
          gpsButtonClickCount++;
        } else {
          gpsButtonClickCount = 0;
        }
        gpsButtonClickTime = time;
        if (gpsButtonClickCount >= 2) {
          gpsButtonClickCount = 0;
          gpsStatusIv.setEnabled(false);
          startActivity(SeekPlaneActivity.class);
          myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_GPS_STATUS_IV, 1500);
        }
        break;
      case R.id.map_show_btn:
        if (!mapLayout.isInit()) {
          mapLayout.init(getContext());
        }
        // The map circle radius is twice the saved distance, capped at 300 on 5G and at 100
        // otherwise. A distance of 80 gives 160, which stays 160 on 5G but becomes 100 otherwise.
        int showCircleRadius = new SettingSPUtils(getContext()).getDistance() * 2;
        if (PlayInfo.is5G()) {
          CustomMapView.CIRCLE_RADIUS = (showCircleRadius >= 300) ? 300 : showCircleRadius;
        } else {
          CustomMapView.CIRCLE_RADIUS = (showCircleRadius >= 100) ? 100 : showCircleRadius;
        }
        if (ViewUtils.isVisible(mapLayout)) {
          mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_off);
          mapLayout.onPause();
          mapLayout.setVisibility(View.GONE);
        } else {
          mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_on);
          mapLayout.onResume();
          mapLayout.setVisibility(View.VISIBLE);
          // When the map opens while the drone seems to be flying and no take-off marker is shown
          // yet, the phone's map position is marked as the take-off point.
          if (mapLayout.getMyLocation() != null && !mapLayout.isShowPlaneToFlyMarker() && isFlying()) {
            mapLayout.showPlaneToFlyMarker(new LngLat(mapLayout.getMyLocation().getLongitude(), mapLayout.getMyLocation().getLatitude()));
          }
        }
        break;
      case R.id.map_type_btn:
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
      case R.id.map_zoom_btn:
        // Animates the map width over 500 ms between 315 dp and the full width of mLayout. The
        // button is disabled while the animation runs, so a second press cannot start an opposite
        // animation midway.
        final boolean isZoom = !((boolean) mapZoomBtn.getTag());
        mapZoomBtn.setTag(isZoom);
        ValueAnimator valueAnimator;
        if (isZoom) {
          valueAnimator = ValueAnimator.ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
        } else {
          valueAnimator = ValueAnimator.ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = mapLayout.getLayoutParams();
            layoutParams.width = animatedValue;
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
            if (isZoom) {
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
      case R.id.delete_marker_btn:
        mapLayout.cleanAllMarker();
        break;
      case R.id.delete_single_marker_btn:
        mapLayout.cleanLastMarker();
        break;
      case R.id.marker_send_btn:
        if (lowPower) {
          showLowPowerToast();
          return;
        }
        // An empty marker list sends nothing. Otherwise each point is marked unacknowledged again,
        // so the resend check waits for a fresh receipt for every one of them.
        if (mapLayout.getAllLngLat().isEmpty()) break;
        final UnLookDialog unLookDialog = new UnLookDialog(getContext());
        unLookDialog.setTitle(R.string.marker_dialog_title);
        unLookDialog.setMessage(R.string.marker_dialog_message);
        unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
          @Override
          public void onSuccess() {
            unLookDialog.dismiss();
            mLngLats = mapLayout.getAllLngLat();
            for (LngLat lngLat : mLngLats) {
              lngLat.setSendSuccess(false);
            }
            onSendPoints(mLngLats);
          }
        });
        unLookDialog.show();
        break;
      case R.id.gps_follow_btn:
        // A true tag means GPS follow is on. Turning it off stops feeding phone positions, sends a
        // 1000 ms cancel pulse and enables the tracking button again.
        if ((boolean) gpsFollowBtn.getTag()) {
          if (mControlConsumer != null) {
            mControlConsumer.setCancelValue(1);
          }
          if (mFollowDisposable != null) {
            RxThread.getInstance().dispose(mFollowDisposable);
            mFollowDisposable = null;
          }
          myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CANCEL, 1000);
          gpsFollowBtn.setTag(false);
          gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
          gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
          ViewUtils.setEnabledByAlpha(trackBtn, true);
        } else {
          if (lowPower) {
            showLowPowerToast();
            return;
          }
          // Follow is refused while the last phone fix is less accurate than 10 metres. Without
          // any fix yet, the check is skipped.
          if (mLocation != null && mLocation.getAccuracy() > 10) {
            showToast(R.string.weak_satellite_signal);
            break;
          }
          UnLookDialog dialogF = new UnLookDialog(getContext());
          dialogF.setTitle(R.string.gps_follow_dialog_title);
          dialogF.setMessage(R.string.gps_follow_dialog_message);
          dialogF.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onSuccess() {
              dialogF.dismiss();
              // The follow consumer is subscribed only while follow is on, and it gets the phone's
              // position from onLocationChanged.
              mFollowDisposable = RxThread.getInstance().getObservable(0, 200).subscribe(mFollowConsumer);
              if (mControlConsumer != null) {
                mControlConsumer.setFollowValue(1);
              }
              gpsFollowBtn.setTag(true);
              gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
              gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
              ViewUtils.setEnabledByAlpha(trackBtn, false);
              myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FOLLOW, 1000);
            }
          });
          dialogF.show();
        }
        break;
      case R.id.btn_zoom:
        // Each toggle resets the zoom to 1x. The zoom dialog is shown together with touch zoom,
        // and both are turned off together.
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
      case R.id.surround_btn:
        if ((int) surroundBtn.getTag() == 0) {
          // Starts the around sequence with LgAroundOnSubscribe(5) and a 1000 ms around pulse. The
          // tag records that the mode is on, so the next press sends cancel instead.
          mAroundDisposable = RxThread.getInstance().createObservable(new LgAroundOnSubscribe(5)).subscribe();
          if (mControlConsumer != null) {
            mControlConsumer.setAroundValue(1);
          }
          myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CYCLE, 1000);
          surroundBtn.setBackgroundResource(R.drawable.ic_surround_on);
          surroundBtn.setTag(1);
        } else {
          if (mControlConsumer != null) {
            mControlConsumer.setCancelValue(1);
          }
          myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CANCEL, 1000);
          surroundBtn.setTag(0);
          surroundBtn.setBackgroundResource(R.drawable.ic_surround_off);
        }
        break;
      case R.id.to_land_btn:
        UnLookDialog toLandDialog = new UnLookDialog(getContext());
        toLandDialog.setTitle(R.string.to_land_dialog_title);
        toLandDialog.setMessage(R.string.to_land_dialog_message);
        toLandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
          @Override
          public void onSuccess() {
            toLandDialog.dismiss();
            // Landing sends a 1000 ms land pulse and, like return home, stops visual tracking and
            // re-centres the rotation.
            mControlConsumer.setToLandValue(1);
            toLandBtn.setEnabled(false);
            toLandBtn.setBackgroundResource(R.drawable.ic_to_land_on);
            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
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
      case R.id.music_btn:
        contentView.setVisibility(View.GONE);
        editModeView.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }


  /**
   * 发送航点路线
   */
  protected void onSendPoints(List<LngLat> lngLats) {
    RxThread.getInstance().createObservable(new LgPointOnSubscribe(lngLats, verticalDistance)).subscribe(mPointObserver);
  }

  /**
   * onComplete and onError dispose the upload and schedule the resend check 200 ms later.
   * Per-item values are ignored.
   */
  private Observer<Integer> mPointObserver = new Observer<Integer>() {
    @Override
    public void onSubscribe(Disposable disposable) {
      // Kept so that the completion path and the resend check can dispose this upload.
      mPointDisposable = disposable;
    }

    @Override
    public void onNext(Integer integer) {

    }

    @Override
    public void onError(Throwable e) {
      RxThread.getInstance().dispose(mPointDisposable);
      myHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_CHANGE, 200);
    }

    @Override
    public void onComplete() {
      RxThread.getInstance().dispose(mPointDisposable);
      myHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_CHANGE, 200);
    }
  };

  /**
   * Drops any request within 800 ms of the last accepted one. With a shot at 1000 ms, a tap at
   * 1500 is ignored and one at 1900 is taken. VGA2 types use the default size and every other type
   * asks for 4K.
   */
  private void photograph() {
    OnPhotographListener listener = new OnPhotographListener() {
      @Override
      public void onSuccess() {
        SoundPoolUtils.play(getContext(), R.raw.mic_photograph);
        photoBtn.setBackgroundResource(R.drawable.ic_photo_on);
        // Removing pending resets first means that quick successive shots keep the active icon
        // until 500 ms after the last one.
        myHandler.removeMessages(NOTIFY_TYPE_PHOTO);
        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_PHOTO, 500);
      }
    };
    long time = System.currentTimeMillis();
    if (time - mPhotographLastTime > 800) {
      mPhotographLastTime = time;
      if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2 ||
          PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320 ||
          PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
        FunctionHelper.photograph(listener);
      } else {
        FunctionHelper.photograph(MediaPixel.P_4K, listener);
      }
    }
  }


  /**
   * Recording resolution depends on the device: device id 10 records 4K, the HZ 5G 1080 type
   * records 1080, and the rest use the default.
   */
  private void record(boolean start) {
    if (PlayInfo.deviceId == 10) {
      FunctionHelper.recordByGL(start, false, MediaPixel.P_4K, onRecordListener);
    } else if (PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType) {
      FunctionHelper.recordByGL(start, false, MediaPixel.P_1080, onRecordListener);
    } else {
      FunctionHelper.recordByGL(start, false, onRecordListener);
    }
  }

  private OnRecordListener onRecordListener = new OnRecordListener() {
    @Override
    public void onStart() {
      // While recording, the photo, album, VR and lens-flip buttons are disabled, and the
      // chronometer starts from zero.
      isVideo = true;
      ViewUtils.setEnabledByAlpha(photoBtn, false);
      ViewUtils.setEnabledByAlpha(albumBtn, false);
      ViewUtils.setEnabledByAlpha(vrBtn, false);
      ViewUtils.setEnabledByAlpha(revBtn, false);
      videoTimeChr.setVisibility(View.VISIBLE);
      videoTimeChr.setBase(SystemClock.elapsedRealtime());
      videoTimeChr.start();
      recVideoBtn.setBackgroundResource(R.drawable.anim_reco);
      AnimationDrawable drawable = (AnimationDrawable) recVideoBtn.getBackground();
      drawable.start();
    }

    @Override
    public void onStop() {
      isVideo = false;
      // The photo button stays disabled for 1000 ms after a recording stops; NOTIFY_TO_PHOTO
      // enables it again.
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
    public void onError(Throwable e) {
      super.onError(e);
    }
  };

  private void onVideoError() {
    // Offers to record at 1080 instead of 4K. The first call only builds and shows the dialog.
    // Later calls, made while it is hidden, stop the 4K recording before showing it again.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(R.string.prompt);
    builder.setMessage(getString(R.string.mobile_not_4k));
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.confirm,
        (di, i) -> {
          di.dismiss();
          isVideo = true;
          FunctionHelper.recordByGL(true, false, MediaPixel.P_1080, onRecordListener);
        });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface di, int i) {
        di.dismiss();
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
   * 获取数据
   *
   * @param action
   */
  @Override
  public void data(int action, byte[] result) {
    // Handles the drone packets. 3000 carries plane status, 3002 GPS and flight figures, 3003 a
    // waypoint receipt and 3004 a setting receipt; other actions are ignored.
    switch (action) {
      case 3000://飞机信息
        LGPlaneHyBean bean = LGDataUtils.convertGetPlaneHyInfo(result);

        // Battery in six icon steps with upper bounds included: 96 and above shows level 5, 85
        // shows 4, 61 shows 3, 41 shows 2, 21 shows 1, and 20 or less shows 0.
        if (bean.BatVal > 95) {//电池电量
          planeVIv.setImageResource(R.drawable.ic_plane_v_5);
        } else if (bean.BatVal <= 95 && bean.BatVal > 80) {
          planeVIv.setImageResource(R.drawable.ic_plane_v_4);
        } else if (bean.BatVal <= 80 && bean.BatVal > 60) {
          planeVIv.setImageResource(R.drawable.ic_plane_v_3);
        } else if (bean.BatVal <= 60 && bean.BatVal > 40) {
          planeVIv.setImageResource(R.drawable.ic_plane_v_2);
        } else if (bean.BatVal <= 40 && bean.BatVal > 20) {
          planeVIv.setImageResource(R.drawable.ic_plane_v_1);
        } else if (bean.BatVal <= 20) {
          planeVIv.setImageResource(R.drawable.ic_plane_v_0);
        }

        int GpsNum = bean.GpsNum;//Gps status 4状态
        // Satellite count to icon bucket: 0 to 2 gives 0, 3 to 5 gives 1, 6 to 10 gives 2, and 11
        // or more gives 3.
        if (GpsNum >= 0 && GpsNum < 3) {
          gpsStatus = 0;
        } else if (GpsNum < 6) {
          gpsStatus = 1;
        } else if (GpsNum < 11) {
          gpsStatus = 2;
        } else {
          gpsStatus = 3;
        }
        tvGpsStatus.setText(String.valueOf(GpsNum));
        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsStatus]);
        if (bean.Photo == 1 && isPhoto) {
          photoBtn.callOnClick();
          isPhoto = false;
        }
        if (bean.Photo == 0) isPhoto = true;
        // Follows the remote record switch: Camera 1 starts a recording if none is running, and
        // Camera 0 stops a running one.
        if (bean.Camera == 1 && !isVideo) {
          record(true);
          isVideo = true;
        }
        if (bean.Camera == 0 && isVideo) {
          record(false);
          isVideo = false;
        }
        nowPlaneAngle = bean.AttitudeYaw;//无人机视角转动角度
        // Only the first matching state, in this order, sets the alert text and tone: low battery,
        // the four flight modes, take-off, landing, GPS hold, waiting for GPS, then hover. The
        // earlier branches leave isGpsMode as it was.
        if (bean.LowBat > 0) {
          SoundTipsUtils.play(6);
          planeAlertTv.setText(R.string.text_low_power);//电池电量过低！
        } else if (bean.FlyMode == 1) {
          SoundTipsUtils.play(5);
          planeAlertTv.setText(getString(R.string.return_mode));//返航模式
        } else if (bean.FlyMode == 2) {
          SoundTipsUtils.play(8);
          planeAlertTv.setText(R.string.follow_mode);//随航模式
        } else if (bean.FlyMode == 3) {
          SoundTipsUtils.play(10);
          planeAlertTv.setText(R.string.cycle_mode);//环绕模式
        } else if (bean.FlyMode == 4) {
          SoundTipsUtils.play(12);
          planeAlertTv.setText(getString(R.string.point_mode));//航点模式
        } else if (bean.Takeoff == 1) {
          SoundTipsUtils.play(3);
          planeAlertTv.setText(R.string.fly_mode);//起飞模式
        } else if (bean.AutoLand == 1) {
          SoundTipsUtils.play(4);
          planeAlertTv.setText(getString(R.string.down_mode));//降落模式
        } else if (bean.GpsFine == 1) {
          SoundTipsUtils.play(2);
          planeAlertTv.setText(R.string.hold_point_mode);//定点模式
          isGpsMode = true;
        } else if (bean.modeGps == 1) {
          SoundTipsUtils.play(11);
          planeAlertTv.setText(R.string.text_wait_gps);//等待GPS信号
          isGpsMode = false;
        } else {
          SoundTipsUtils.play(1);
          planeAlertTv.setText(R.string.hold_mode);//悬停模式
          isGpsMode = false;
        }

        // Arming starts a flight record if none exists, so its date is the first armed packet;
        // disarming saves and clears it. Any other Armed value does neither.
        if (bean.Armed == 1) {
          initFlightBean();
        } else if (bean.Armed == 0) {
          saveFlightBean();
        }
        isUnlock = bean.Armed != 0;

        // isLowBat is never cleared in this class, so this extra tone plays at most once per
        // activity instance; from then on lowPower refuses tracking, follow and waypoints.
        if (bean.LowBat > 0 && !isLowBat) {
          isLowBat = true;
          lowPower = true;
          SoundTipsUtils.play(6);
        }
        break;
      case 3002://飞机GPS信息
        LGPlaneGpsBean gpsBean = LGDataUtils.convertGetPlaneGpsInfo(result);
        // Coordinates arrive as integers scaled by 10^7: a raw 225000000 becomes 22.5 degrees.
        float planeLat = ((float) gpsBean.AirplaneLat) / 10000000;//飞机纬度
        float planeLon = ((float) gpsBean.AirplaneLon) / 10000000;//飞机经度
        nowPlaneLat = planeLat;
        nowPlaneLon = planeLon;

        // The plane marker moves only while the map is visible and both coordinates are non-zero,
        // but the last location is saved on every packet.
        if (planeLon != 0 && planeLat != 0 && ViewUtils.isVisible(mapLayout)) {
          mapLayout.movePlane(planeLon, planeLat, nowPlaneAngle);
        }
        sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat);

        // The raw height has an offset of 1000 and a scale of tenths of a metre: 1150 becomes 15.0
        // m. The speeds are also sent in tenths.
        verticalDistance = ((float) (gpsBean.Altitude - 1000)) / 10;//垂直高度
        levelDistance = gpsBean.Distance;//水平距离
        verticalSpeed = ((float) (gpsBean.Velocity)) / 10;//垂直速度
        levelSpeed = ((float) gpsBean.Speed) / 10;//水平速度
        // The flight record keeps the greatest distance, height and speed since arming.
        if (flightBean != null) {
          flightBean.setDistance(Math.max(flightBean.getDistance(), levelDistance));
          flightBean.setAltitude(Math.max(flightBean.getAltitude(), verticalDistance));
          flightBean.setSpeed(Math.max(flightBean.getSpeed(), levelSpeed));
        }
        // isFlying compares the text against this exact format with all zeros, so changing the
        // format changes what it detects.
        StringBuffer sb = new StringBuffer(String.format("D:%s H:%s DS:%s VS:%s",
            ByteUtils.getFloatToString(levelDistance),
            ByteUtils.getFloatToString(verticalDistance),
            ByteUtils.getFloatToString(levelSpeed),
            ByteUtils.getFloatToString(verticalSpeed)));
        planeDistanceInfoTv.setText(sb);
        break;
      case 3003://航点发送回执
        int pointCode = LGDataUtils.convertGetFlyLine(result).PointNum;
        // PointNum is the index of the acknowledged waypoint; an index outside the current list is
        // ignored.
        if (mLngLats != null && pointCode >= 0 && pointCode < mLngLats.size()) {
          mLngLats.get(pointCode).setSendSuccess(true);
        }
        break;
      case 3004://设置回执
        LGDataUtils.converGetSetInfo(result);
        // Receipts that arrive before any settings popup exists are not counted.
        if (settingPopupWindow == null)
          return;
        setCount++;
        if (settingPopupWindow != null) {
          settingPopupWindow.sendSuccess();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.set_success));
        final AlertDialog dialog = builder.create();
        // Only a count of exactly 1 shows the dialog. Every receipt still schedules a dismiss 1500
        // ms later, whether or not the dialog was shown.
        if (setCount == 1)
          dialog.show();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            dialog.dismiss();
          }
        }, 1500);
        break;
    }
  }

  private void initFlightBean() {
    // Repeated armed packets keep the same record, so its maxima build up across the whole flight.
    if (flightBean == null) {
      flightBean = new FlightBean();
      flightBean.setDate(System.currentTimeMillis());
    }
  }

  private void saveFlightBean() {
    // Does nothing unless a record exists, so repeated disarmed packets save only once. The DAO is
    // created on first use.
    if (flightBean != null) {
      if (flightDao == null) {
        flightDao = new FlightDao(getContext());
      }
      flightDao.save(flightBean);
      LogUtils.i("保存飞行记录 " + flightBean);
      flightBean = null;
    }
  }

  /**
   * 恢复默认设置
   */
  private void setDefaultStatus() {
    // Resets the GPS follow and return-home buttons to off, and writes the isFollow and isBack
    // flags into their command values.
    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
    gpsFollowBtn.setTag(false);
    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
    if (mControlConsumer != null) {
      mControlConsumer.setFollowValue(isFollow ? 1 : 0);
    }
    goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
    goHomeBtn.setTag(false);
    if (mControlConsumer != null) {
      mControlConsumer.setOneKeyBack(isBack ? 1 : 0);
    }
  }

  private void addLog(String log) {
    // Null entries are skipped before being added to the log record.
    if (log != null) {
      LogRecordUtils.addLog(log);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The map view follows the activity lifecycle, and hand detection is paused whenever the
    // screen is not in front.
    mapLayout.onResume();
    if (detectorHandThread != null) detectorHandThread.setAction(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mapLayout.onPause();
    // A recording still running when the activity pauses is stopped, and isVideo is then cleared
    // by the record listener.
    if (isVideo) {
      record(false);
    }
    if (detectorHandThread != null) detectorHandThread.setAction(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LogUtils.i("--onDestroy--");
    // Unregistering first stops new packets from reaching views that are being destroyed. Both
    // threads are then cancelled and all RxThread subscriptions disposed.
    MyApplication.getInstance().setAnalysisListener(null);
    if (trackThread != null) {
      trackThread.cancel();
      trackThread = null;
    }
    if (detectorHandThread != null) {
      detectorHandThread.cancel();
      detectorHandThread = null;
    }
    mapLayout.onDestroy();
    RxThread.getInstance().dispose(mFollowDisposable);
    RxThread.getInstance().dispose(mControlDisposable);
    RxThread.getInstance().dispose(mAroundDisposable);
    RxThread.getInstance().dispose(mPointFlyDisposable);
    RxThread.getInstance().dispose(mPointDisposable);
  }

  @Override
  public void finish() {
    super.finish();
    // Runs on every finish, including the back, album and flight-record paths, so the saved plane
    // index moves forward once per exit.
    sharedPreferencesUtils.nextPlaneIndex();
  }

  @Override
  public void onBackPressed() {
    long currentTime = System.currentTimeMillis();
    // The first press shows the hint, and a second press within 2000 ms exits. With a first press
    // at 0 ms, a press at 1500 exits and one at 2500 only shows the hint again.
    if (currentTime - mExitTime > 2000) {
      mExitTime = currentTime;
      showToast(getText(R.string.double_click_exit).toString());
    } else {
      finish();
    }
  }

  public void showLowPowerToast() {
    showCenterToast(R.string.low_power_hint);
  }

  public void showCenterToast(int textId) {
    Toast toast = Toast.makeText(getContext(), textId, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  @Override
  public void onLocationChanged(Location location) {
    // The latest phone fix is used for the GPS follow accuracy check and passed on to the follow
    // consumer.
    mLocation = location;
    if (mFollowConsumer != null) {
      mFollowConsumer.setLocation(mLocation);
    }
  }

  @Override
  public void onStatusChanged(String s, int i, Bundle bundle) {

  }

  @Override
  public void onProviderEnabled(String s) {

  }

  @Override
  public void onProviderDisabled(String s) {

  }

  private boolean isFlying() {
    // Treated as flying when the distance text is not the all-zero reading and both plane
    // coordinates are non-zero.
    return !"D:0.0 H:0.0 DS:0.0 VS:0.0".equals(planeDistanceInfoTv.getText().toString())
        && !(0 == nowPlaneLat || 0 == nowPlaneLon);
  }

  private Handler myHandler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // Resends the whole route while any waypoint lacks a receipt. With three points where only
        // 0 and 2 were acknowledged, point 1 is still false, so all three go out again. Once all
        // are acknowledged, a 1000 ms point-mode pulse starts the route.
        case NOTIFY_INIT_POINT_CHANGE:
          boolean hasLosePack = false;
          for (int i = 0; i < mLngLats.size(); i++) {
            if (!mLngLats.get(i).isSendSuccess()) {
              hasLosePack = true;
              break;
            }
          }
          if (hasLosePack) {
            onSendPoints(mLngLats);
          } else {
            if (mControlConsumer != null) {
              mControlConsumer.setPointValue(1);
            }
            myHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_INFO, 1000);
            RxThread.getInstance().dispose(mPointDisposable);
          }
          break;
        case NOTIFY_INIT_POINT_INFO:
          if (mControlConsumer != null) {
            mControlConsumer.setPointValue(0);
          }
          break;
        case NOTIFY_HIDE_FLY_ALERT:
          planeAlertTv.setText("");
          break;
        case NOTIFY_TO_CYCLE:
          if (mControlConsumer != null) {
            mControlConsumer.setAroundValue(0);
          }
          break;
        case NOTIFY_TO_FLY:
          if (mControlConsumer != null) {
            mControlConsumer.setToflyValue(0);
          }
          toFlyBtn.setEnabled(true);
          toFlyBtn.setBackgroundResource(R.drawable.ic_to_fly_off);
          break;
        case NOTIFY_TO_FOLLOW:
          if (mControlConsumer != null) {
            mControlConsumer.setFollowValue(0);
          }
          break;
        case NOTIFY_TO_LAND:
          if (mControlConsumer != null) {
            mControlConsumer.setToLandValue(0);
          }
          toLandBtn.setEnabled(true);
          toLandBtn.setBackgroundResource(R.drawable.ic_to_land_off);
          break;
        case NOTIFY_TO_BACK:
          if (mControlConsumer != null) {
            mControlConsumer.setOneKeyBack(0);
          }
          // Only the command value is reset here; the home button keeps its active icon and true
          // tag until it is pressed again to cancel.
          goHomeBtn.setEnabled(true);
          break;
        case NOTIFY_TO_CANCEL:
          if (mControlConsumer != null) {
            mControlConsumer.setCancelValue(0);
          }
          break;
        case NOTIFY_TYPE_GPS_STATUS_IV:
          gpsStatusIv.setEnabled(true);
          break;
        case NOTIFY_TYPE_UNLOCK:
          unLockBtn.setEnabled(true);
          unLockBtn.setBackgroundResource(R.drawable.ic_unlock_off);
          if (mControlConsumer != null) {
            mControlConsumer.setUnlockValue(0);
          }
          break;
        case NOTIFY_TO_MSG_PARAM:
          if (settingPopupWindow != null) {
            settingPopupWindow.setProgressDismiss();
          }
          break;
        case NOTIFY_TO_PHOTO:
          photoBtn.setEnabled(true);
          ViewUtils.setEnabledByAlpha(photoBtn, true);
          break;
        case NOTIFY_TYPE_PHOTO:
          photoBtn.setBackgroundResource(R.drawable.ic_photo);
          break;
        case NOTIFY_PHOTO:
          photoBtn.callOnClick();
          // 拍照时白色闪屏
          backgroundIv.setBackgroundColor(Color.WHITE);
          // White flash after a gesture photo: alpha goes from 0.9 to 0 in 800 ms, and hand
          // detection resumes 1200 ms later.
          ObjectAnimator photoAnimator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0f);
          photoAnimator.setDuration(800);
          photoAnimator.addListener(new Animator.AnimatorListener() {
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
          photoAnimator.start();
          myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
          break;
        case NOTIFY_TYPE_LOW_HINT:
          lowPowerBtn.setVisibility(View.GONE);
          break;
        case NOTIFY_TYPE_BITE_LOW_HINT:
          lowBitePower = false;
          lowPowerBtn.setVisibility(View.GONE);
          break;
        case NOTIFY_CONTINUE_DETECTOR:
          LogUtils.i("---clean---");
          if (detectorHandThread != null)
            detectorHandThread.setAction(true);
          break;
        case NOTIFY_CLEAN_FOLLOW_RECT:
          followView.cleanView();
          break;
        // Fades the placeholder background out over one second, after the first frame or at once
        // for VGA2 types; isFigure is cleared so it runs only once.
        case 3004://淡出背景图
          if (backgroundIv != null) {
            isFigure = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1f, 0f);
            animator.setDuration(1000);
            animator.start();
          }
          break;
        case 180501://手势拍照倒计时
          SoundPoolUtils.play(getContext(), R.raw.countdown);
          AnimationSet animationSet = new AnimationSet(true); // true:共享插值器
          // Each number zooms from 18 times its size down to normal while fading out over 900 ms,
          // and stays in its final state.
          ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1f, 18f, 1f,
              Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          scaleAnimation.setDuration(900);
          animationSet.addAnimation(scaleAnimation);
          AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
          alphaAnimation.setDuration(900);
          animationSet.addAnimation(alphaAnimation);
          // 设置保持动画最后的状态
          animationSet.setFillAfter(true);
          // Countdown chain: a message without obj counts as "3", then "2" and "1" follow one
          // second apart, and one second after "1" NOTIFY_PHOTO takes the picture. The phone
          // vibrates only at "3".
          String num = msg.obj == null ? "3" : (String) msg.obj;
          handCountDownTv.setText(num);
          handCountDownTv.startAnimation(animationSet);
          // A fresh Message is built because the handled msg is recycled by the Looper once this
          // method returns.
          Message message = new Message();
          message.what = 180501;
          switch (num) {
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
        case 180502://手势录像
          // Toggles recording as if the button had been pressed, and resumes hand detection after
          // 3000 ms.
          recVideoBtn.callOnClick();
          vibrate();
          SoundPoolUtils.play(getContext(), R.raw.video_rec);
          myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
          break;
        case 180601://更新跟随框
          // The tracker's box is in 1280x720 frame coordinates and is converted back to screen
          // pixels by dividing by the same ratios. A left of 640 at 0.667 becomes 960. A box with
          // any zero component is ignored.
          int[] rect = (int[]) msg.obj;
          if (rect[0] == 0 || rect[1] == 0 || rect[2] == 0 || rect[3] == 0) {
            break;
          }
          Rect realRect = new Rect();
          realRect.left = (int) (rect[0] / coefficientX);
          realRect.top = (int) (rect[1] / coefficientY);
          realRect.right = realRect.left + (int) (rect[2] / coefficientX);
          realRect.bottom = realRect.top + (int) (rect[3] / coefficientY);

          followView.setFollowRect(realRect);
          // The rotation is computed from the box centre in frame coordinates: left 640 and width
          // 200 give 740. It is sent only while isFollow is true.
          int angle = FollowUtils.getPidRotate(rect[0] + rect[2] / 2);
          if (isFollow && mControlConsumer != null) {
            mControlConsumer.setRotate(angle);
          }
          break;
        case 180602://跟随耗时
          LogUtils.i("跟随耗时：" + msg.obj);
          break;
        case 180600://跟丢目标
          // Losing the target stops rotation control, re-centres the rotation to 64 and clears the
          // box after 200 ms. The tracking thread keeps running, so the user can draw a new box.
          isFollow = false;
          LogUtils.e("跟丢了！！！！");
          FollowUtils.cancelPid();
          if (mControlConsumer != null) {
            mControlConsumer.setRotate(64);
          }
          myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
          showToast(R.string.lost_please_reselect_the_target);
          break;
      }
    }
  };

  /**
   * 手势识别弹窗标题
   */
  public CharSequence getDetectorHandDialogTitle() {
    // Builds the hand-detection dialog title in the app language, with each 9-character
    // placeholder replaced by its gesture image.
    Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
    Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
    ImageSpan imgSpan0 = new ImageSpan(getContext(), bitmap0);
    ImageSpan imgSpan1 = new ImageSpan(getContext(), bitmap1);
    String str;
    if (AppUtils.isChinese()) {
      str = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照";
    } else {
      str = "Warm tip:Under the adequate light circumstances, camera follows the light direction,within 3 meters. [BITMAP0]:Take Video [BITMAP1]:Take Photos";
    }
    int imgIndex0 = str.indexOf("[BITMAP0]");
    int imgIndex1 = str.indexOf("[BITMAP1]");
    SpannableString spannableString = new SpannableString(str);
    // Each span covers exactly the placeholder text, since "[BITMAP0]" and "[BITMAP1]" are each 9
    // characters long.
    spannableString.setSpan(imgSpan0, imgIndex0, imgIndex0 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(imgSpan1, imgIndex1, imgIndex1 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  public void vibrate() {
    // Vibrates for 200 ms, and only on devices that report a vibrator.
    Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
    if (vibrator != null && vibrator.hasVibrator()) {
      vibrator.vibrate(200);
    }
  }


  ZoomDialog.OnZoomListener onZoomListener = new ZoomDialog.OnZoomListener() {
    @Override
    public void onZoomIn() {
      if (mScaleFactor > MIN_SCALE_FACTOR) {
        mScaleFactor = mScaleFactor - 0.2f;
      }
      if (mScaleFactor < MIN_SCALE_FACTOR) {
        mScaleFactor = MIN_SCALE_FACTOR;
      }
      FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
    }

    @Override
    public void onZoomOut() {
      if (mScaleFactor < MAX_SCALE_FACTOR) {
        mScaleFactor = mScaleFactor + 0.2f;
      }
      if (mScaleFactor > MAX_SCALE_FACTOR) {
        mScaleFactor = MAX_SCALE_FACTOR;
      }
      FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
    }
  };
  /**
   * Public, non-final bounds for mScaleFactor, shared by the zoom dialog handlers and the zoom
   * button reset.
   */
  public float MAX_SCALE_FACTOR = 5f;
  public float MIN_SCALE_FACTOR = 1f;
  /**
   * Camera tilt in degrees, from 0 to 90, changed one step at a time by the tilt rocker and sent
   * through CameraThread.
   */
  private int mAngle = 0;
  private int firstFly = 0;
  private int mCurrentFlyState = -1;


}
