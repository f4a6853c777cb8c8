/*
 * Pages through a list of album items in a ViewPager, starting at the tapped one, with a
 * "position/total" title. setAdapter is the hook a subclass overrides to page with another
 * adapter, as ShowVideoActivity does.
 */
package com.bravetra.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravetra.R;
import com.bravetra.adapter.ShowPhotoAdapter;
import com.bravetra.entity.AlbumBean;
import com.valdelix.baselibrary.base.BaseActivity;

import java.util.ArrayList;

/**
 * The phone's photos one at a time, from the one tapped ("NOW_INDEX" of "ALBUM_LIST"); swiping
 * pages through them.
 */
public class ShowPhotoActivity extends BaseActivity {
    protected ArrayList<AlbumBean> albumList;
    protected ViewPager contentVp;
    protected TextView titleTv;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media);
        // The whole list comes through the intent, which is why AlbumBean is Serializable.
        albumList = (ArrayList<AlbumBean>) getIntent().getSerializableExtra("ALBUM_LIST");
        contentVp = findViewById(R.id.content_vp);
        titleTv = findViewById(R.id.title_tv);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        setAdapter();
        contentVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // Defaults to the first page. The title is also set directly, since staying on page 0
        // selects no new page and so fires no onPageSelected.
        int index = getIntent().getIntExtra("NOW_INDEX", 0);
        contentVp.setCurrentItem(index);
        showTitle(index);
    }

    protected void setAdapter() {
        contentVp.setAdapter(new ShowPhotoAdapter(albumList));
    }

    private void showTitle(int position) {
        // position is 0-based, so the third of five reads "3/5".
        titleTv.setText(String.format("%s/%s", position + 1, albumList.size()));
    }
}
