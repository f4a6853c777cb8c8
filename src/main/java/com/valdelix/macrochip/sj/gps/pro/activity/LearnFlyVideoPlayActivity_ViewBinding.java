/*
 * Binds the video player activity's single VideoView into playVv and clears it again on unbind. A
 * missing play_vv view throws at construction, and a second unbind throws too.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class LearnFlyVideoPlayActivity_ViewBinding implements Unbinder {
  private LearnFlyVideoPlayActivity target;

  public LearnFlyVideoPlayActivity_ViewBinding(LearnFlyVideoPlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LearnFlyVideoPlayActivity_ViewBinding(LearnFlyVideoPlayActivity target, View source) {
    this.target = target;

    target.playVv = Utils.findRequiredViewAsType(source, R.id.play_vv, "field 'playVv'", VideoView.class);
  }

  @Override
  public void unbind() {
    LearnFlyVideoPlayActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playVv = null;
  }
}
