/*
 * Base screen for playing a live video stream. It stacks a drawing surface, a snapshot overlay and
 * the subclass layout inside one black FrameLayout, and feeds each frame from StreamVideoManager
 * to DrawerManager. The stream is connected in onResume and disconnected in onPause. A listener on
 * TakePictureManager drives a shrink-and-fly animation of each captured picture through mHandler
 * on the main thread. When PlayInfo reports 5G, location permissions are requested and the
 * resolved country is passed to WifiCommandHelper.setCountryCode.
 */
package com.valdelix.baselibrary.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.view.DrawerSurfaceView;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.listeners.OnPhotographAnimListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.model.PlayInfo;
import com.ws.maplibrary.location.LocationUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.squareprogressbar.SquareProgressBar;

import java.util.ArrayList;
import java.util.List;

public class BasePlayActivity extends BaseActivity implements OnUpdateFrameListener {
    /**
     * Message codes handled by mHandler: start shows the captured picture, end hides it again.
     */
    private static final int NOTICE_PICTURE_START = 3;
    private static final int NOTICE_PICTURE_END = 4;
    /**
     * Request code that onRequestPermissionsResult matches before setting the country code.
     */
    private static final int INITIAL_REQUEST = 2019;
    /**
     * Location permissions checked only in 5G mode; those not yet granted go to failPermissions.
     */
    protected String[] PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
    };

    protected FrameLayout mLayout;
    protected DrawerSurfaceView mSurfaceView;

    protected View snapshotView;
    private SquareProgressBar squareprogressbar;
    private AnimatorSet animatorSet;
    /**
     * Read once in onCreate, so setShowPhotoAnimation must be called before super.onCreate to take
     * effect.
     */
    private boolean showPhotoAnimation = true;

    protected MultiTouchGestureDetector mMultiTouchGestureDetector;

    /**
     * When false, the surface touch listener forwards nothing to the gesture detector and leaves
     * touches unconsumed.
     */
    private boolean isTouchZoomScale = false;
    private OnPhotographAnimListener mOnPhotographAnimListener;

    protected List<String> failPermissions = new ArrayList<>();

    protected View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);
        mSurfaceView = new DrawerSurfaceView(this);
        mSurfaceView.setLayoutParams(getGlSurfaceViewParams());
        // Inserted at index 0 so the snapshot overlay and any later content view are drawn above
        // the surface.
        mLayout.addView(mSurfaceView,0);
        snapshotView = LayoutInflater.from(this).inflate(R.layout.layout_screenshots, null);
        mLayout.addView(snapshotView);
        squareprogressbar = snapshotView.findViewById(R.id.squareprogressbar);
        squareprogressbar.setWidth(10);
        squareprogressbar.setColor("#FFFFFF");
        squareprogressbar.setRoundedCorners(true, 40);
        // Starts full, so the border around the picture is complete until onProgress reports a
        // lower value.
        squareprogressbar.setProgress(100);
        snapshotView.setVisibility(View.INVISIBLE);
        // Calls the View overload, which this class leaves alone; the int overload below instead
        // adds into mLayout.
        setContentView(mLayout);
        if (showPhotoAnimation) {
            initAnimation();
        }

        initPermissions();
    }

    protected FrameLayout.LayoutParams getGlSurfaceViewParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StreamVideoManager.getInstance().setOnUpdateFrameListener(this);
        // Registers before connecting so frames have a receiver from the start; onPause undoes
        // both steps.
        StreamVideoManager.getInstance().connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StreamVideoManager.getInstance().setOnUpdateFrameListener(null);
        StreamVideoManager.getInstance().disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StreamInfoManager.getInstance().release();
        // Drops pending snapshot messages, such as the 400 ms delayed end, so they don't touch
        // views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs setCountryCode for this request whatever the grant results say.
        if(INITIAL_REQUEST==requestCode){
            setCountryCode();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View contentView = LayoutInflater.from(this).inflate(layoutResID,null);
        setContentRoot(contentView);
    }
    public void setContentRoot(View contentView){
        this.contentView = contentView;
        mLayout.addView(contentView);
    }


    /**
     * Hook called for every touch on the surface once initTouchZoom has installed its listener;
     * empty by default.
     */
    protected void onSurfaceTouch(MotionEvent event) {
    }


    private void initAnimation() {
        // Registers on the shared TakePictureManager; this only happens when the animation is on,
        // so otherwise no snapshot messages reach mHandler.
        TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {
            @Override
            public void onStartAnim(Bitmap bitmap) {
                Message message = new Message();
                message.what = NOTICE_PICTURE_START;
                message.obj = bitmap;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgress(int progress) {
                squareprogressbar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                // Delayed 400 ms, longer than the 300 ms animation, so the shrink finishes before
                // the overlay is hidden.
                mHandler.sendEmptyMessageDelayed(NOTICE_PICTURE_END,400);

            }
        });
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(snapshotView, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(snapshotView, "scaleY", 1.0f, 0.2f);
        // Moves the overlay toward the top right while it shrinks to a fifth; e.g. on a 1080 by
        // 2340 pixel screen Y ends at -1170 + 300 = -870 and X at 540 - 400 = 140.
        ObjectAnimator translateYAnimation = ObjectAnimator.ofFloat(snapshotView, "translationY", 0f, -ScreenUtils.getPxHeight(this) / 2 + 300);
        ObjectAnimator translateXAnimation = ObjectAnimator.ofFloat(snapshotView, "translationX", 0f, ScreenUtils.getPxWidth(this) / 2 - 400);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                scaleXAnimation,
                scaleYAnimation,
                translateYAnimation,
                translateXAnimation
        );
        animatorSet.setDuration(300);
    }

    @Override
    public void onUpdateFrame(int pixelW, int pixelH, byte[] pixelBuf) {
        // Passes each frame with its pixel width and height to the shared DrawerManager for the
        // surface to draw.
        DrawerManager.getInstance().setFrameBuffer(pixelBuf, pixelW, pixelH);
    }

    /**
     * Tied to the main looper so overlay changes and animations run on the UI thread whatever
     * thread the save listener calls from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTICE_PICTURE_START:
                    snapshotView.setVisibility(View.VISIBLE);
                    squareprogressbar.setImageBitmap((Bitmap) msg.obj);
                    // animatorSet exists here because this message is only sent by the listener
                    // initAnimation installs.
                    animatorSet.start();
                    if(mOnPhotographAnimListener != null){
                        mOnPhotographAnimListener.onPhotoStart();
                    }
                    break;
                case NOTICE_PICTURE_END:
                    snapshotView.setVisibility(View.INVISIBLE);
                    squareprogressbar.setImageBitmap(null);
                    if(mOnPhotographAnimListener != null){
                        mOnPhotographAnimListener.onPhotoEnd();
                    }
                    break;
            }
        }
    };

    /**
     * Must run after onCreate, which creates mSurfaceView. The listener always calls
     * onSurfaceTouch first, then consumes the event only when zoom is enabled.
     */
    protected void initTouchZoom(MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener simpleOnMultiTouchGestureListener){
        mMultiTouchGestureDetector = new MultiTouchGestureDetector(this, simpleOnMultiTouchGestureListener);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onSurfaceTouch(event);
                if(!isTouchZoomScale){
                    return false;
                }
                mMultiTouchGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    protected void setShowPhotoAnimation(boolean showPhotoAnimation){
        this.showPhotoAnimation = showPhotoAnimation;
    }

    protected void setTouchZoomScale(boolean touchZoomScale){
        this.isTouchZoomScale = touchZoomScale;
    }

    protected void setOnPhotographAnimListener(OnPhotographAnimListener onPhotographAnimListener){
        mOnPhotographAnimListener = onPhotographAnimListener;
    }


    /**
     * 获取程序的权限
     */
    private void initPermissions() {
        // Only 5G mode asks for location; otherwise the country code is never set from here.
        if (PlayInfo.is5G()) {
            for (String perm : PERMISSIONS) {
                if (!(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), perm))) {
                    failPermissions.add(perm);
                    // 进入到这里代表没有权限.
                }
            }
            // Any missing permission triggers a request and setCountryCode waits for its result;
            // with all granted it runs now.
            if (!ObjectUtils.isEmpty(failPermissions)) {
                String[] failPerm = new String[failPermissions.size()];
                String[] strings = failPermissions.toArray(failPerm);
                ActivityCompat.requestPermissions(this, strings, INITIAL_REQUEST);
            } else {
                setCountryCode();
            }
        }
    }

    /**
     * 设置国家码
     */
    protected void setCountryCode() {
        // Needs a last known location and a country from reverse geocoding; if either is null
        // nothing is sent.
        LocationUtils locationUtils = new LocationUtils(getContext());
        Location lastKnownLocation = locationUtils.getLastKnownLocation();
        if(lastKnownLocation != null){
            LogManager.getInstance().addLog(lastKnownLocation.toString());
            Country country = ReverseGeocodingUtils.getCountry(getContext(), lastKnownLocation);
            if (country != null) {
                String id = country.getId().toLowerCase();
                // Compared in lower case against PlayInfo.countryCode and skipped when already
                // equal.
                if(!id.equals(PlayInfo.countryCode)){
                    LogManager.getInstance().addLog("设置国家码:" + id);
                    LogUtils.i("设置国家码:" + id);
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // count-- > 0 starting at 3 runs the body three times, sending the
                            // code once a second on this background thread so the UI isn't
                            // blocked.
                            int count = 3;
                            while ((count-- > 0)) {
                                WifiCommandHelper.setCountryCode(id);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    t.start();
                }
            }
        }
    }
}
