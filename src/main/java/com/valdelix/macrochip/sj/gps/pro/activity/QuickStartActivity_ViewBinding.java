/*
 * Binds the quick-start screen's back button, scroll button and vertical pager into the activity's
 * fields on construction, and nulls them on unbind. Each lookup throws if its id is missing or the
 * view has another type, and a second unbind throws because the target is already cleared.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.VerticalViewPager;

public class QuickStartActivity_ViewBinding implements Unbinder {
  private QuickStartActivity target;

  /**
   * Uses the window's decor view as root, so the layout must already be set.
   */
  public QuickStartActivity_ViewBinding(QuickStartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QuickStartActivity_ViewBinding(QuickStartActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageButton.class);
    target.scrollBtn = Utils.findRequiredViewAsType(source, R.id.scroll_btn, "field 'scrollBtn'", CustomButton.class);
    target.imageVp = Utils.findRequiredViewAsType(source, R.id.image_vp, "field 'imageVp'", VerticalViewPager.class);
  }

  @Override
  public void unbind() {
    QuickStartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.scrollBtn = null;
    target.imageVp = null;
  }
}
