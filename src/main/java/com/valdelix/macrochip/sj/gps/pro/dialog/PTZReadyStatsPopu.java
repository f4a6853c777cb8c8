/*
 * Centered XPopup dialog that inflates dialog_ptz_ready_status and shows a single message given as
 * a string resource.
 */
package com.valdelix.macrochip.sj.gps.pro.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.macrochip.sj.gps.pro.R;

public class PTZReadyStatsPopu extends CenterPopupView {

    private TextView messageTv;

    public PTZReadyStatsPopu(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        messageTv = findViewById(R.id.message_tv);
    }

    /**
     * Call only after onCreate has run, because messageTv is null until then.
     */
    public void setMessage(int resourceId){
        messageTv.setText(resourceId);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_ptz_ready_status;
    }
}
