// Stand-in for the XPopup library (not served by any registry here): a popup laid over the
// activity's content. show() adds it and calls onCreate() on the next main-thread turn, as the
// library does; dismiss() removes it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    boolean shadowBg = true;
    boolean dismissOnBackPressed = true;
    boolean dismissOnTouchOutside = true;
    int maxHeight;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return maxHeight;
    }

    /** Called once, after the popup was added and its layout inflated. */
    protected void onCreate() {
    }

    protected void initPopupContent() {
    }

    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        Activity activity = activity(getContext());
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (!created) {
            initPopupContent();
        }
        setBackgroundColor(shadowBg ? 0x80000000 : 0x00000000);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        post(() -> {
            if (!created) {
                created = true;
                onCreate();
            }
        });
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShow() {
        return getParent() != null;
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
