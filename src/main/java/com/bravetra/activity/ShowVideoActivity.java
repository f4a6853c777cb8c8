package com.bravetra.activity;

import android.view.View;

import com.bravetra.adapter.ShowVideoAdapter;
import com.bravetra.adapter.VideoAdapter;

import java.io.File;

/**
 * The phone's videos one at a time; the play button plays the video in the phone's player.
 */
public class ShowVideoActivity extends ShowPhotoActivity {
    @Override
    protected void setAdapter() {
        ShowVideoAdapter adapter = new ShowVideoAdapter(albumList);
        adapter.setOnItemClickListener(new ShowVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }

            @Override
            public void onPlay(View v, File file) {
                VideoAdapter.openVideoFile(ShowVideoActivity.this, file);
            }
        });
        contentVp.setAdapter(adapter);
    }
}
