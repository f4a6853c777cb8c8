/*
 * Reuses the remote photo grid for the device's videos: it takes its list from RemoteVideoFragment
 * and opens taps in RemoteShowVideoActivity.
 */
package com.bravetra.adapter;

import android.content.Context;

import com.bravetra.activity.RemoteShowVideoActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemoteVideoFragment;

import java.util.List;

/**
 * The grid of the videos on the device's card.
 */
public class RemoteVideoAdapter extends RemotePhotoAdapter {
    public RemoteVideoAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<AlbumBean> data() {
        return RemoteVideoFragment.getAlbumBeans();
    }

    @Override
    protected void open(int position) {
        RemoteShowVideoActivity.show(context, position);
    }
}
