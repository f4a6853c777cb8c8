/*
 * Shows a selectable list of music tracks and previews a track when its play icon is tapped. One
 * MediaPlayer field is shared by all rows, and each tap, getSelected and stopPlay stop and release
 * whatever is playing before doing anything else, so at most one track plays. The selected flag
 * lives in the MusicBean objects themselves. A tap clears it on every bean, sets it on the tapped
 * one, reports it to the listener and rebinds the whole list.
 */
package com.valdelix.macrochip.sj.gps.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.mode.MusicBean;
import com.valdelix.macrochip.sj.gps.pro.view.SelectMusicView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MyViewHolder> {

    private Context context;
    private List<MusicBean> musicBeans;
    /**
     * Null whenever nothing is playing; every release path sets it back to null so the next tap or
     * stop does not touch a released player.
     */
    private MediaPlayer mediaPlayer ;
    private SelectMusicView.OnSelectListener onSelectListener;

    public MusicAdapter(Context context) {
        this.context = context;
        musicBeans = new ArrayList<>();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final MusicBean musicBean = musicBeans.get(position);
        holder.nameTv.setText(musicBean.getName());
        holder.playTv.setImageResource(musicBean.getBackgroundId());
        holder.durationTv.setText(musicBean.getDuration());

        // Both branches set background and colour because recycled holders keep whatever a
        // previous row left on them.
        if (musicBean.isSelected()) {
            holder.playTv.setBackgroundResource(R.drawable.music_item_selected);
            holder.nameTv.setTextColor(Color.parseColor("#2E8BEA"));
        } else {
            holder.playTv.setBackgroundResource(0);
            holder.nameTv.setTextColor(Color.WHITE);
        }

        holder.playTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // A bean with no path is still selected below; it just plays nothing.
                if(musicBean.getPath() != null){
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(musicBean.getPath());
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.start();
                }
                // Clearing every bean first keeps the selection to one item, and
                // notifyDataSetChanged then redraws all rows so the old highlight disappears.
                for (MusicBean bean : musicBeans) {
                    bean.setSelected(false);
                }
                musicBean.setSelected(true);
                if (onSelectListener != null) onSelectListener.select(musicBean);

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicBeans.size();
    }

    /**
     * The given list is kept by reference, not copied, so later changes to it show up here after
     * the next notify.
     */
    public void setNewData(List<MusicBean> musicBeans) {
        this.musicBeans = musicBeans;
        notifyDataSetChanged();
    }

    /**
     * Stops and releases any preview before searching, so reading the choice also ends playback;
     * returns the first selected bean, or null when none is selected or the list is empty.
     */
    public MusicBean getSelected() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        for (MusicBean bean : musicBeans) {
            if (bean.isSelected()) return bean;
        }
        return null;
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setOnSelectListener(SelectMusicView.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, durationTv;
        ImageView playTv;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            playTv = itemView.findViewById(R.id.play_iv);
            durationTv = itemView.findViewById(R.id.duration_tv);
        }
    }

}
