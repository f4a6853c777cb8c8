/*
 * Shows the app's start screen: buttons leading to quick start, flight control, a training video,
 * the media album and support, plus a product picker that writes the shared MyApplication.drone
 * value. A Handler polls once a second, after a first 500 ms delay, to rewrite the version line
 * from PlayInfo.firmwareVer and to lock the picker once MyApplication.drone reads 2 or 3. The
 * control and album buttons first ask for runtime permissions through RxPermissions and open their
 * screens only when the request reports success. onDestroy empties the Handler queue, which ends
 * the polling loop.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.bravetra.activity.MediaActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.mode.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.utils.DeviceUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.TransformationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, AnalysisListener {
    /**
     * Order matters: each name's index is the MyApplication.drone value set for it in the
     * product_item branch, e.g. "S189GPS" at index 2 sets drone = 2, and the picker rows are built
     * in this same order.
     */
    private static String[] products = new String[]{"S166GPS", "S167GPS", "S189GPS", "S189PRO"};
    /**
     * Message code for the self-repeating refresh of the version text and product images.
     */
    private static final int GET_PLAY_INFO = 2017;
    private static final int GET_PLAY_DRONE_INFO = 2018;
    private PopupWindow productSelectPw;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.quick_start_btn)
    CustomButton quickStartBtn;
    @BindView(R.id.control_btn)
    CustomButton controlBtn;
    @BindView(R.id.learn_btn)
    CustomButton learnBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.support_btn)
    CustomButton supportBtn;
    @BindView(R.id.product_model)
    ImageView productModel;
    @BindView(R.id.img_product)
    ImageView productImg;
    private long clickTime = 0;
    private int clickCount = 0;

    /**
     * Set to true once a polled drone value of 2 or 3 is seen and never reset, so the picker stays
     * disabled for the rest of this activity's life.
     */
    private boolean isAuto = false;

    /**
     * Message code posted once, 3000 ms after onCreate, to take down the loading popup.
     */
    private static final int LOADING_NOT_CONNECTED = 1033;

    /**
     * Loading indicator shown from onCreate until the LOADING_NOT_CONNECTED message arrives;
     * nothing else in this class dismisses it.
     */
    private LoadingPopupView mLoadingPopupView;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity and the
     * view updates below happen there; its messages are cleared only in onDestroy.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_PLAY_INFO:
                    // setText first, then append, so each one-second pass rewrites the line
                    // instead of adding the firmware version again; when firmwareVer is null or
                    // empty only the app version shows.
                    versionTv.setText("AppVer:1.6.3");
                    if (PlayInfo.firmwareVer != null && !PlayInfo.firmwareVer.isEmpty())
                        versionTv.append("  FirmwareVer:" + PlayInfo.firmwareVer);
                    // Drone values 2 and 3 reapply their matching images on every pass, overriding
                    // whatever the picker set; values 0 and 1 leave the images as they are.
                    if (MyApplication.drone == 2) {
                        isAuto = true;
                        productModel.setImageResource(R.drawable.img_product_model_2);
                        productImg.setImageResource(R.drawable.img_product_2);
                    }
                    if (MyApplication.drone == 3) {
                        isAuto = true;
                        productModel.setImageResource(R.drawable.img_product_model_3);
                        productImg.setImageResource(R.drawable.img_product_3);
                    }
                    // model is fixed by the connected drone, so selection is disabled
                    if (isAuto)
                        productModel.setOnClickListener(null);
                    // Re-posts itself, so after the first tick at 500 ms the refresh repeats every
                    // 1000 ms until onDestroy removes it.
                    myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 1000);
                    break;
                // Fires 3000 ms after onCreate whatever the connection state, so the loading popup
                // stays up for a fixed three seconds.
                case LOADING_NOT_CONNECTED:
                    if (mLoadingPopupView != null)
                        mLoadingPopupView.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        // The layout must be inflated before ButterKnife.bind looks up the annotated views, and
        // the listener calls below need those fields to be set.
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        MyApplication.getInstance().setAnalysisListener(this);
        quickStartBtn.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        learnBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        // The polling Handler can later clear this listener when it reads a drone value of 2 or 3.
        productModel.setOnClickListener(this);
        // Starts the polling loop handled in myHandler.
        myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 500);

        // Loading popup with no shadow that cannot be closed by back or outside taps, its height
        // capped at half the screen height in pixels.
        XPopup.Builder builder = new XPopup.Builder(getContext());
        mLoadingPopupView = builder.hasShadowBg(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .maxHeight(ScreenUtils.getPxHeight(this) / 2)
                .asLoading();
        mLoadingPopupView.show();
        // Schedules the fixed three-second dismissal.
        myHandler.sendEmptyMessageDelayed(LOADING_NOT_CONNECTED, 3000);
    }

    @Override
    public void onClick(View v) {
        // The screen buttons and the picker rows built below share this handler; rows are told
        // apart by their common id product_item and their tag.
        switch (v.getId()) {
            case R.id.quick_start_btn:
                startActivity(QuickStartActivity.class);
                break;
            case R.id.control_btn:
                // Debounce shared through the static TransformationUtils.lastClickTime: a tap at
                // 10000 ms passes, one at 10800 ms is dropped without updating the stamp, and one
                // at 11000 ms passes again because 11000 - 10000 is not below 1000.
                long now = System.currentTimeMillis();
                if (now - TransformationUtils.lastClickTime < 1000) {
                    break;
                }
                TransformationUtils.lastClickTime = now;

                // When DeviceUtils.isSupport returns false, only an error dialog is shown and no
                // permissions are requested.
                if (!DeviceUtils.isSupport(getContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.error));
                    builder.setMessage(getString(R.string.not_gps_alert));
                    builder.setPositiveButton(getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                }
                // From API 33 the granular media permissions are asked for instead of the
                // external-storage ones; both branches also ask for audio recording and coarse and
                // fine location.
                if (Build.VERSION.SDK_INT >= 33) {
                    // request emits one Boolean that is true only if every listed permission is
                    // granted; observeOn keeps the callbacks on the main thread for startActivity
                    // and the toasts.
                    new RxPermissions(this)
                            .request(android.Manifest.permission.READ_MEDIA_IMAGES,
                                    android.Manifest.permission.READ_MEDIA_AUDIO,
                                    android.Manifest.permission.READ_MEDIA_VIDEO,
                                    android.Manifest.permission.RECORD_AUDIO,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION
                            ).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    LogUtils.i(granted);
                                    if (granted) {
                                        // The save path is set up before the control screen opens,
                                        // and the screen is picked by MyApplication.protocol:
                                        // VISON, HY, or any other value, including null, goes to
                                        // ControlActivity.
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        if (MyApplication.protocol == ProtocolEnum.VISON)
                                            startActivity(VisonControlActivity.class);
                                        else if (MyApplication.protocol == ProtocolEnum.HY)
                                            startActivity(HyControlActivity.class);
                                        else
                                            startActivity(ControlActivity.class);
                                    } else {
                                        showToast(R.string.error_permissions);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    // A failure during the request gets the same toast as a
                                    // denial.
                                    LogUtils.e(e);
                                    showToast(R.string.error_permissions);
                                }
                            });
                    break;
                }

                // Pre-33 path: the same flow, with read and write external storage instead of the
                // media permissions.
                new RxPermissions(this)
                        .request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.RECORD_AUDIO,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        ).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                LogUtils.i(granted);
                                if (granted) {
                                    MyApplication.getInstance().initMainSaveFilePath();
                                    if (MyApplication.protocol == ProtocolEnum.VISON)
                                        startActivity(VisonControlActivity.class);
                                    else if (MyApplication.protocol == ProtocolEnum.HY)
                                        startActivity(HyControlActivity.class);
                                    else
                                        startActivity(ControlActivity.class);
                                } else {
                                    showToast(R.string.error_permissions);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                LogUtils.e(e);
                                showToast(R.string.error_permissions);
                            }
                        });
                break;
            case R.id.learn_btn:
                // Plays the bundled raw video resource; this path asks for no permissions.
                LearnFlyVideoPlayActivity.paly(this, R.raw.video);
                break;
            case R.id.album_btn:
                // The album asks only for the storage or media permissions, not for audio or
                // location.
                if (Build.VERSION.SDK_INT >= 33) {
                    new RxPermissions(this)
                            .request(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_AUDIO
                                    , android.Manifest.permission.READ_MEDIA_VIDEO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    LogUtils.i(granted);
                                    if (granted) {
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        // MyApplication.SAVE_PATH is read only after
                                        // initMainSaveFilePath has run.
                                        startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        // A denial here shows a long Toast built directly rather
                                        // than going through showToast.
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    LogUtils.e(e);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    new RxPermissions(this)
                            .request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    LogUtils.i(granted);
                                    if (granted) {
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    LogUtils.e(e);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                }
                break;
            case R.id.support_btn:
                startActivity(SupportActivity.class);
                break;
            case R.id.product_model:
                // The popup is built on the first tap and then reused, so its size is fixed by the
                // anchor's size at that moment.
                if (productSelectPw == null) {
                    int padding;
                    // Extra pixels added to each row's height.
                    padding = 8;
                    LinearLayout versionsLinearLayout = new LinearLayout(getContext());
                    versionsLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    versionsLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    versionsLinearLayout.setBackgroundResource(R.drawable.product_name_select_bg);

                    TypedValue typedValue = new TypedValue();
                    // Resolves the theme's selectableItemBackground to a resource id, then reads
                    // the drawable from it so each row gets press feedback.
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                    TypedArray array = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
                    for (String productName : products) {
                        TextView textView = new TextView(getContext());
                        textView.setId(R.id.product_item);
                        textView.setTag(productName);
                        textView.setTextSize(14);
                        textView.setText(productName);
                        textView.setGravity(Gravity.CENTER);
                        textView.setBackground(array.getDrawable(0));
                        // Rows fill the popup width and are the anchor's height plus 8 px tall;
                        // with a 40 px anchor each row is 48 px, so the four rows take 192 px.
                        versionsLinearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, v.getHeight() + padding));
                        // Row taps come back to onClick under the product_item case.
                        textView.setOnClickListener(this);
                    }
                    // The popup is as wide as the tapped image and as tall as its rows.
                    productSelectPw = new PopupWindow(versionsLinearLayout, v.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Being focusable with a non-null background and outside touch enabled lets a
                    // tap outside close the popup.
                    productSelectPw.setFocusable(true);
                    productSelectPw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    productSelectPw.setOutsideTouchable(true);
                }
                // Shows the list just below the tapped image.
                productSelectPw.showAsDropDown(v);
                break;
            case R.id.product_item:
                // The tag holds the product name set when the row was built.
                String tag = (String) v.getTag();
                // Compares the tag with products by index; any tag that is not one of the first
                // three names ends up as drone 3.
                if (tag.equals(products[0])) {
                    MyApplication.drone = 0;
                    productModel.setImageResource(R.drawable.img_product_model);
                    productImg.setImageResource(R.drawable.img_product);
                } else if (tag.equals(products[1])) {
                    MyApplication.drone = 1;
                    productModel.setImageResource(R.drawable.img_product_model_1);
                    productImg.setImageResource(R.drawable.img_product_1);
                } else if (tag.equals(products[2])) {
                    MyApplication.drone = 2;
                    productModel.setImageResource(R.drawable.img_product_model_2);
                    productImg.setImageResource(R.drawable.img_product_2);
                } else {
                    MyApplication.drone = 3;
                    productModel.setImageResource(R.drawable.img_product_model_3);
                    productImg.setImageResource(R.drawable.img_product_3);
                }
                // Hidden after each choice but kept for the next tap.
                if (productSelectPw != null)
                    productSelectPw.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message, which stops the one-second loop and any pending dismissal
        // so neither runs against destroyed views.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void data(int dataType, byte[] data) {

    }
}
