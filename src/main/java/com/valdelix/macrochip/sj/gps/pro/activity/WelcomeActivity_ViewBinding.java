/*
 * Connects WelcomeActivity's annotated fields to the views in its layout and later clears them.
 * The one-argument constructor searches the window's decor view, while the two-argument one
 * searches a given view and fills all eight fields. unbind nulls the same fields and may run only
 * once per binding.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Searches the whole window, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is missing or the
    // view has another type.
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);
    target.quickStartBtn = Utils.findRequiredViewAsType(source, R.id.quick_start_btn, "field 'quickStartBtn'", CustomButton.class);
    target.controlBtn = Utils.findRequiredViewAsType(source, R.id.control_btn, "field 'controlBtn'", CustomButton.class);
    target.learnBtn = Utils.findRequiredViewAsType(source, R.id.learn_btn, "field 'learnBtn'", CustomButton.class);
    target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    target.supportBtn = Utils.findRequiredViewAsType(source, R.id.support_btn, "field 'supportBtn'", CustomButton.class);
    target.productModel = Utils.findRequiredViewAsType(source, R.id.product_model, "field 'productModel'", ImageView.class);
    target.productImg = Utils.findRequiredViewAsType(source, R.id.img_product, "field 'productImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second call throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionTv = null;
    target.quickStartBtn = null;
    target.controlBtn = null;
    target.learnBtn = null;
    target.albumBtn = null;
    target.supportBtn = null;
    target.productModel = null;
    target.productImg = null;
  }
}
