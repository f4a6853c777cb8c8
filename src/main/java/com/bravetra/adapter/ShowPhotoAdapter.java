/*
 * Builds one ImageView page per bean and removes it again when ViewPager destroys the page; the
 * view itself is the page's key. The list is the caller's own, so its size is read live.
 */
package com.bravetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bravetra.entity.AlbumBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages of photos: the file when it is on the phone, else its thumbnail from the device.
 */
public class ShowPhotoAdapter extends PagerAdapter {
    private final ArrayList<AlbumBean> data;

    public ShowPhotoAdapter(ArrayList<AlbumBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AlbumBean bean = data.get(position);
        // Prefers the phone's file when it exists, else the thumbnail cached from the device;
        // decode returns null for a null file, which leaves the page blank.
        File file = bean.getFile() != null && bean.getFile().exists() ? bean.getFile() : bean.getThumbnail();
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Decoded to about 1280 pixels across, larger than the grid's 256.
        imageView.setImageBitmap(PhotoAdapter.decode(file, 1280));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // items may be deleted: every page is made again
        return POSITION_NONE;
    }
}
