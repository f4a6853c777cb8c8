/*
 * Binds the views of the flight control screen's layout into the matching fields of a
 * VisonControlActivity, and later clears those fields again. The constructor looks up each id
 * under one root view and stores the view, cast to the field's type, on the activity. The activity
 * then uses those fields directly. unbind drops the stored activity first and then nulls the same
 * fields in the same order, so a second call fails instead of running twice. Lookups only succeed
 * once the layout holding these ids has been inflated into the root view.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.dialog.ZoomDialog;
import com.valdelix.macrochip.sj.gps.pro.view.VRocker;
import com.ws.maplibrary.CustomMapView;

/**
 * Holds the activity between binding and unbinding; its views are written into the activity's own
 * fields rather than kept here.
 */
public class VisonControlActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here as its marker that the
     * bindings are already gone.
     */
    private VisonControlActivity target;

    /**
     * Uses the window's decor view as the lookup root, so every id is searched across the whole
     * window; this only works after the activity has set its content view.
     */
    public VisonControlActivity_ViewBinding(VisonControlActivity target) {
      this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup goes through ButterKnife's Utils, which throws IllegalStateException quoting the
     * field text when the id is missing or the view is not of the requested class. A layout change
     * that drops or retypes any of these views therefore fails here, at bind time, not later on
     * first use.
     */
    public VisonControlActivity_ViewBinding(VisonControlActivity target, View source) {
        this.target = target;

        target.backgroundIv = Utils.findRequiredViewAsType(source, R.id.background_iv, "field 'backgroundIv'", ImageView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        target.showControlBtn = Utils.findRequiredViewAsType(source, R.id.show_control_btn, "field 'showControlBtn'", CustomButton.class);
        target.aroundBtn = Utils.findRequiredViewAsType(source, R.id.around_btn, "field 'aroundBtn'", CustomButton.class);
        target.mapShowBtn = Utils.findRequiredViewAsType(source, R.id.map_show_btn, "field 'mapShowBtn'", CustomButton.class);
        target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
        target.flightRecordBtn = Utils.findRequiredViewAsType(source, R.id.flight_record_btn, "field 'flightRecordBtn'", CustomButton.class);
        target.vrBtn = Utils.findRequiredViewAsType(source, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
        target.revBtn = Utils.findRequiredViewAsType(source, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
        target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
        target.settingBtn = Utils.findRequiredViewAsType(source, R.id.setting_btn, "field 'settingBtn'", CustomButton.class);
        target.showFollowBtn = Utils.findRequiredViewAsType(source, R.id.show_follow_btn, "field 'showFollowBtn'", CustomButton.class);
        target.gpsFollowBtn = Utils.findRequiredViewAsType(source, R.id.gps_follow_btn, "field 'gpsFollowBtn'", CustomButton.class);
        target.trackBtn = Utils.findRequiredViewAsType(source, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
        // The two control rows are bound as LinearLayout, so the layout must declare them as
        // LinearLayout or a subclass of it.
        target.controlLayout1 = Utils.findRequiredViewAsType(source, R.id.control_layout1, "field 'controlLayout1'", LinearLayout.class);
        target.goHomeBtn = Utils.findRequiredViewAsType(source, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
        target.toFlyBtn = Utils.findRequiredViewAsType(source, R.id.to_fly_btn, "field 'toFlyBtn'", CustomButton.class);
        target.toLandBtn = Utils.findRequiredViewAsType(source, R.id.to_land_btn, "field 'toLandBtn'", CustomButton.class);
        target.detectorHandBtn = Utils.findRequiredViewAsType(source, R.id.detector_hand_btn, "field 'detectorHandBtn'", CustomButton.class);
        target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_btn, "field 'photoBtn'", CustomButton.class);
        target.recVideoBtn = Utils.findRequiredViewAsType(source, R.id.rec_video_btn, "field 'recVideoBtn'", CustomButton.class);
        target.controlLayout2 = Utils.findRequiredViewAsType(source, R.id.control_layout2, "field 'controlLayout2'", LinearLayout.class);
        target.planeVIv = Utils.findRequiredViewAsType(source, R.id.plane_v_iv, "field 'planeVIv'", ImageView.class);
        target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_v_iv, "field 'remoteControlVIv'", ImageView.class);
        target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
        target.planeDistanceInfoTv = Utils.findRequiredViewAsType(source, R.id.plane_distance_info_tv, "field 'planeDistanceInfoTv'", TextView.class);
        target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
        target.mapZoomBtn = Utils.findRequiredViewAsType(source, R.id.map_zoom_btn, "field 'mapZoomBtn'", CustomButton.class);
        // These three marker buttons are plain Button rather than CustomButton; the class passed
        // here must stay in step with the widget type in the layout.
        target.deleteSingleMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_single_marker_btn, "field 'deleteSingleMarkerBtn'", Button.class);
        target.deleteMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_marker_btn, "field 'deleteMarkerBtn'", Button.class);
        target.markerSendBtn = Utils.findRequiredViewAsType(source, R.id.marker_send_btn, "field 'markerSendBtn'", Button.class);
        // The map view comes from the separate map library, so that library's view class must be
        // what the layout inflates under this id.
        target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", CustomMapView.class);
        target.streamInfoTv = Utils.findRequiredViewAsType(source, R.id.stream_info_tv, "field 'streamInfoTv'", TextView.class);
        target.mapTypeBtn = Utils.findRequiredViewAsType(source, R.id.map_type_btn, "field 'mapTypeBtn'", CustomButton.class);
        // The id spelling (unlock_btn) differs from the field name; a rename on either side must
        // keep this pairing.
        target.unLockBtn = Utils.findRequiredViewAsType(source, R.id.unlock_btn, "field 'unLockBtn'", CustomButton.class);
        target.surroundBtn = Utils.findRequiredViewAsType(source, R.id.surround_btn, "field 'surroundBtn'", CustomButton.class);
        // Two RockerView instances fill the left and right stick fields.
        target.leftRv = Utils.findRequiredViewAsType(source, R.id.left_rv, "field 'leftRv'", RockerView.class);
        target.rightRv = Utils.findRequiredViewAsType(source, R.id.right_rv, "field 'rightRv'", RockerView.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
        target.videoTimeChr = Utils.findRequiredViewAsType(source, R.id.video_time_chr, "field 'videoTimeChr'", Chronometer.class);
        target.musicBtn = Utils.findRequiredViewAsType(source, R.id.music_btn, "field 'musicBtn'", CustomButton.class);
        target.tLogTv = Utils.findRequiredViewAsType(source, R.id.tlog_tv, "field 'tLogTv'", TextView.class);
        // The id is low_power, with no _btn suffix, even though the field is named lowPowerBtn.
        target.lowPowerBtn = Utils.findRequiredViewAsType(source, R.id.low_power, "field 'lowPowerBtn'", Button.class);
        target.btnSwitchLens = Utils.findRequiredViewAsType(source, R.id.btn_switch_lens, "field 'btnSwitchLens'", CustomButton.class);
        target.tvGpsStatus = Utils.findRequiredViewAsType(source, R.id.tv_gps_status, "field 'tvGpsStatus'", TextView.class);
        // The camera up/down control is a VRocker from this app's view package, not a RockerView.
        target.vtvCameraUpDown = Utils.findRequiredViewAsType(source, R.id.vtv_camera_up_down, "field 'vtvCameraUpDown'", VRocker.class);
        // Each container is bound separately from the button inside it (btn_ptz_rl and btn_ptz,
        // btn_switch_lens_rl and btn_switch_lens), so the activity can reach both the wrapper and
        // the button.
        target.ptzBtnRl = Utils.findRequiredViewAsType(source, R.id.btn_ptz_rl, "field 'ptzBtnRl'", RelativeLayout.class);
        target.ptzBtn = Utils.findRequiredViewAsType(source, R.id.btn_ptz, "field 'ptzBtn'", CustomButton.class);
        target.btnSwitchLensRl = Utils.findRequiredViewAsType(source, R.id.btn_switch_lens_rl, "field 'btnSwitchLensRl'", RelativeLayout.class);
        target.zoomBtn = Utils.findRequiredViewAsType(source, R.id.btn_zoom, "field 'zoomBtn'", CustomButton.class);
        // The zoom dialog is found with a view lookup like the others, so ZoomDialog has to be a
        // View placed in the layout under zoom_dialog.
        target.zoomDialog = Utils.findRequiredViewAsType(source, R.id.zoom_dialog, "field 'zoomDialog'", ZoomDialog.class);
    }

    @Override
    public void unbind() {
        // Takes a local copy so the field can be cleared before the views are nulled.
        VisonControlActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the field first means any later unbind takes the exception path above.
        this.target = null;

        // Every field set in the constructor is nulled in the same order; a field added to binding
        // needs a matching line here.
        target.backgroundIv = null;
        target.backBtn = null;
        target.showControlBtn = null;
        target.aroundBtn = null;
        target.mapShowBtn = null;
        target.albumBtn = null;
        target.flightRecordBtn = null;
        target.vrBtn = null;
        target.revBtn = null;
        target.gpsStatusIv = null;
        target.settingBtn = null;
        target.showFollowBtn = null;
        target.gpsFollowBtn = null;
        target.trackBtn = null;
        target.controlLayout1 = null;
        target.goHomeBtn = null;
        target.toFlyBtn = null;
        target.toLandBtn = null;
        target.detectorHandBtn = null;
        target.photoBtn = null;
        target.recVideoBtn = null;
        target.controlLayout2 = null;
        target.planeVIv = null;
        target.remoteControlVIv = null;
        target.planeAlertTv = null;
        target.planeDistanceInfoTv = null;
        target.handCountDownTv = null;
        target.mapZoomBtn = null;
        target.deleteSingleMarkerBtn = null;
        target.deleteMarkerBtn = null;
        target.markerSendBtn = null;
        target.mapLayout = null;
        target.streamInfoTv = null;
        target.mapTypeBtn = null;
        target.unLockBtn = null;
        target.surroundBtn = null;
        target.leftRv = null;
        target.rightRv = null;
        target.topLayout = null;
        target.videoTimeChr = null;
        target.musicBtn = null;
        target.tLogTv = null;
        target.lowPowerBtn = null;
        target.btnSwitchLens = null;
        target.tvGpsStatus = null;
        target.vtvCameraUpDown = null;
        target.ptzBtnRl = null;
        target.ptzBtn = null;
        target.btnSwitchLensRl = null;
        target.zoomBtn = null;
        target.zoomDialog = null;
    }
}
