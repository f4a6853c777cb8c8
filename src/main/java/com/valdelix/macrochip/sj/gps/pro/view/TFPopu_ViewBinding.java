/*
 * Connects a TFPopu to its views. The constructor looks up each bound view under source, stores it
 * in the popup's fields, and gives the two buttons debouncing click listeners that call the
 * popup's onClick. unbind reverses this by nulling the fields and detaching the listeners, and a
 * second call throws.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class TFPopu_ViewBinding implements Unbinder {
  private TFPopu target;

  private View view1239;

  private View view1160;

  public TFPopu_ViewBinding(TFPopu target) {
    // With one argument the popup itself serves as the root for view lookups.
    this(target, target);
  }

  public TFPopu_ViewBinding(final TFPopu target, View source) {
    this.target = target;

    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    // The description text names the field and method in the error raised when this view is absent
    // from the layout.
    View view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    // Kept so unbind can remove this button's listener after the target's fields are cleared.
    view1239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    view1160 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.btnLayout = Utils.findRequiredViewAsType(source, R.id.btn_layout, "field 'btnLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TFPopu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMessage = null;
    target.btnCancel = null;
    target.line = null;
    target.btnConfirm = null;
    target.btnLayout = null;

    view1239.setOnClickListener(null);
    view1239 = null;
    view1160.setOnClickListener(null);
    view1160 = null;
  }
}
