/*
 * Plays a raw video resource full screen. paly starts this activity with the resource id as an
 * extra; onCreate reads it back and hands an android.resource URI to the VideoView, with a media
 * controller attached.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

public class LearnFlyVideoPlayActivity extends BaseActivity {

    /**
     * Starts playback from just a context and a raw resource id. The extra key must match the one
     * read in onCreate.
     */
    public static void paly(Context context,int id){
        Intent intent = new Intent(context,LearnFlyVideoPlayActivity.class);
        intent.putExtra("RAW_RES_ID",id);
        context.startActivity(intent);
    }

    @BindView(R.id.play_vv)VideoView playVv;
    private int videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_learn_fly_video_play);
        ButterKnife.bind(this);

        // An Intent without the extra gives 0 here.
        videoId = getIntent().getIntExtra("RAW_RES_ID", 0);

        initView();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        MediaController mc = new MediaController(getContext());
        mc.setAnchorView(playVv);
        playVv.setMediaController(mc);
        String uriPath = "android.resource://" + getPackageName() + "/" + videoId;
        Uri uri = Uri.parse(uriPath);
        playVv.setVideoURI(uri);
        playVv.start();
    }
}
