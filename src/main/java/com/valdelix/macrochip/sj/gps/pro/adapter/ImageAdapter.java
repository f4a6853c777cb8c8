/*
 * Supplies a ViewPager with one image page per drawable resource id. Views are built once in the
 * constructor and reused: instantiateItem loads the resource into the cached view for that
 * position and attaches it, destroyItem detaches that same view, and isViewFromObject matches by
 * identity because the view itself is returned as the page key.
 */
package com.valdelix.macrochip.sj.gps.pro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    private List<ImageView> views ;
    private int[] imageIds;

    /**
     * Each id gets its own view, so getCount equals imageIds.length and an empty array gives no
     * pages.
     */
    public ImageAdapter(Context context, int[] imageIds) {
        this.imageIds = imageIds;
        views = new ArrayList<>();
        for(int i=0;i<imageIds.length;i++){
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            views.add(imageView);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = views.get(position);
        // The image is loaded only when a page is attached, not when the view is built.
        imageView.setImageResource(imageIds[position]);
        container.addView(imageView);
        return imageView;
    }

}
