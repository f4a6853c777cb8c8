// Stand-in for the XPopup library (not served by any registry here): the builder of popups.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupSettings;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Copies its options onto each popup through one PopupSettings; unlike the library's Builder, it
 * offers only these four options and these three popup kinds.
 */
public class XPopup {
    public static class Builder {
        private final Context context;
        private final PopupSettings settings = new PopupSettings();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            settings.shadowBg = hasShadowBg;
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            settings.dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            settings.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            settings.maxHeight = maxHeight;
            return this;
        }

        public LoadingPopupView asLoading() {
            return settings.apply(new LoadingPopupView(context));
        }

        public BasePopupView asCustom(BasePopupView popup) {
            return settings.apply(popup);
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                                          OnConfirmListener confirmListener, OnCancelListener cancelListener, boolean hideCancel) {
            return settings.apply(new ConfirmPopupView(context, title, content, cancelText, confirmText, confirmListener, cancelListener, hideCancel));
        }
    }
}
