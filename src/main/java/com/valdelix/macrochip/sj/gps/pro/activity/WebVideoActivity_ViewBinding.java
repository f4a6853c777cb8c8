/*
 * Binds WebVideoActivity's WebView, progress bar and error layout by id into its fields. The
 * one-argument constructor searches the window's decor view. Any missing or mistyped view makes
 * ButterKnife throw IllegalStateException at bind time. unbind nulls the stored activity and then
 * the three fields, and a second call throws.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class WebVideoActivity_ViewBinding implements Unbinder {
  private WebVideoActivity target;

  public WebVideoActivity_ViewBinding(WebVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebVideoActivity_ViewBinding(WebVideoActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WebVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind hits the exception above.
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.errorLayout = null;
  }
}
