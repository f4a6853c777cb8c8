/*
 * Centered confirm/cancel popup built on XPopup's CenterPopupView, showing a message from the
 * dialog_tf layout. Callers set the message, the confirm-only flag and the listeners before the
 * popup is created, because onCreate reads the message and flag once, after ButterKnife has bound
 * the views inside centerPopupContainer. Button clicks reach onClick, which passes the popup to
 * the matching listener. onClick does not dismiss it, so a listener that wants it closed must do
 * so through the view it receives.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class TFPopu extends CenterPopupView {


    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.btn_layout)
    LinearLayout btnLayout;
    private boolean isOnlyConfirm = false;
    private String message;
    private OnConfirmListener mConfirmListener;
    private OnCancelListener mCancelListener;

    public TFPopu(Context context) {
        super(context);
    }

    @Override
    protected int getMaxWidth() {
        // Integer division runs first: a width of 1080 px gives 1080 / 2 * 3 = 1620 px, and an odd
        // width of 1081 also gives 1620.
        return ScreenUtils.getPxWidth(getContext()) / 2 * 3;
    }

    @Override
    protected int getMaxHeight() {
        return ScreenUtils.getPxHeight(getContext()) / 2 * 3;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ButterKnife.bind(this, centerPopupContainer);
        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        // The cancel button and its divider are only hidden here and never shown again by this
        // class, while the confirm button stays visible.
        if (isOnlyConfirm) {
            line.setVisibility(GONE);
            btnCancel.setVisibility(GONE);
        }
    }

    public void setOnlyConfirm(boolean onlyConfirm) {
        isOnlyConfirm = onlyConfirm;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.mConfirmListener = listener;
    }

    public void setCancelListener(OnCancelListener listener) {
        this.mCancelListener = listener;
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // With no listener set, the click does nothing.
                if (mCancelListener == null) return;
                mCancelListener.OnCancel(this);
                break;
            case R.id.btn_confirm:
                if (mConfirmListener == null) return;
                mConfirmListener.OnConfirm(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_tf;
    }

    public interface OnConfirmListener {
        void OnConfirm(CenterPopupView popupView);
    }

    public interface OnCancelListener {
        void OnCancel(CenterPopupView popupView);
    }

}
