/*
 * Inflates one page per video bean, with its thumbnail as cover and a play button, and passes taps
 * to a listener the activity sets. A page plays nothing itself: onPlay hands the listener the
 * bean's file. The page view is its own key in isViewFromObject, and POSITION_NONE makes every
 * page be built again after notifyDataSetChanged.
 */
package com.bravetra.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bravetra.R;
import com.bravetra.entity.AlbumBean;

import java.util.ArrayList;

/**
 * Pages of videos: the thumbnail with a play button.
 */
public class ShowVideoAdapter extends PagerAdapter {
    private final ArrayList<AlbumBean> data;
    /**
     * Optional; with none set, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onPlay(View v, java.io.File file);
    }

    public ShowVideoAdapter(ArrayList<AlbumBean> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_show_video, container, false);
        ImageView coverIv = page.findViewById(R.id.image_iv);
        // Without a thumbnail, the cover keeps whatever the layout draws.
        if (bean.getThumbnail() != null) {
            coverIv.setImageBitmap(PhotoAdapter.decode(bean.getThumbnail(), 1280));
        }
        page.setOnClickListener(v -> {
            // position is the one the page was built with; pages are rebuilt on
            // notifyDataSetChanged, so it stays in step with the list.
            if (onItemClickListener != null) onItemClickListener.onItemClick(v, position);
        });
        page.findViewById(R.id.play_btn).setOnClickListener(v -> {
            // Passes the file, not the position; null when the bean has no file.
            if (onItemClickListener != null) onItemClickListener.onPlay(v, bean.getFile());
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
