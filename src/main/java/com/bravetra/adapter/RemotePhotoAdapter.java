/*
 * Draws the device card's photos from the static list that RemotePhotoFragment keeps, reading it
 * afresh for every count and bind instead of holding a copy. Each cell shows the cached thumbnail
 * and a mark for whether the photo is already in the save folder. RemoteVideoAdapter overrides
 * data() and open() to do the same for videos.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.R;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemotePhotoFragment;

import java.util.List;

/**
 * The grid of the photos on the device's card: thumbnails, marked once downloaded. A tap opens
 * the photo when the list has finished loading it.
 */
public class RemotePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;

    public RemotePhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Count and bind read this list at call time, so after changing it the fragment has to notify
     * the adapter.
     */
    protected List<AlbumBean> data() {
        return RemotePhotoFragment.getAlbumBeans();
    }

    protected void open(int position) {
        RemoteShowPhotoActivity.show(context, position);
    }

    @Override
    public int getItemCount() {
        return data().size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_content, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumBean bean = data().get(position);
        // The cell shows the thumbnail from the FTP cache, decoded to about 256 pixels across.
        View view = holder.itemView;
        ((ImageView) view.findViewById(R.id.image_iv)).setImageBitmap(PhotoAdapter.decode(bean.getThumbnail(), 256));
        view.findViewById(R.id.duration_tv).setVisibility(View.GONE);
        ImageView mark = view.findViewById(R.id.select_iv);
        // Unlike in the phone grid, the mark is always visible and shows download state, not
        // selection.
        mark.setVisibility(View.VISIBLE);
        mark.setImageResource(bean.isDownload() ? R.drawable.ic_remote_downloaded : R.drawable.ic_remote_download);
        view.setOnClickListener(v -> {
            // While isClick is false, a tap does nothing.
            if (bean.isClick()) {
                open(holder.getAdapterPosition());
            }
        });
    }
}
