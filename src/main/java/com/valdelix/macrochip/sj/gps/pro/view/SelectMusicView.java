/*
 * Shows a horizontal, selectable strip of music tracks read from the app's music folder, and hides
 * itself when the confirm button is tapped. The first time the view becomes visible with no list
 * yet, loadMusicFile scans the folder on a background thread. It builds a leading "none" entry
 * plus one MusicBean per file, then posts the list to myHandler, which stores it in dataList and
 * gives it to the adapter. Going GONE tells the adapter to stop playing. Selection callbacks are
 * passed straight to the adapter.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.adapter.MusicAdapter;
import com.valdelix.macrochip.sj.gps.pro.mode.MusicBean;
import com.valdelix.macrochip.sj.gps.pro.utils.AssetsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SelectMusicView extends LinearLayout {

    /**
     * Horizontal list built once in the constructor; its adapter is the MusicAdapter below.
     */
    private RecyclerView contentRv;
    private MusicAdapter adapter;
    /**
     * Stays null until a scan result reaches myHandler. onVisibilityChanged uses null to decide
     * whether to scan, so a found folder is read once per view. If the folder does not exist, no
     * message is posted, the field stays null, and the next show scans again.
     */
    private List<MusicBean> dataList;

    public SelectMusicView(Context context) {
        this(context, null);
    }

    public SelectMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout inside this LinearLayout, so the
        // returned view is this view and the lookups below search its new children.
        View view = View.inflate(context, R.layout.view_select_music, this);
        contentRv = (RecyclerView) view.findViewById(R.id.content_rv);
        contentRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new MusicAdapter(getContext());
        contentRv.setAdapter(adapter);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the view passes through onVisibilityChanged with GONE, which stops any
                // track the adapter is playing.
                setVisibility(GONE);
            }
        });
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE falls through both branches, so it neither loads nor stops playback.
        if (visibility == VISIBLE) {
            if (dataList == null) {
                loadMusicFile();
            }
        } else if (visibility == GONE) {
            if (adapter != null)
                adapter.stopPlay();
        }
    }

    private void loadMusicFile() {
        // Listing files and opening each one with MediaMetadataRetriever block, so they run off
        // the UI thread. The finished list goes back through myHandler rather than touching the
        // adapter from here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                File dir = AssetsUtils.getMusicDir(getContext());
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    // This local shadows the field; the field is only assigned in handleMessage on
                    // the handler's thread.
                    List<MusicBean> dataList = new ArrayList<>();
                    // The first entry has no path and starts selected, so "none" is the default
                    // choice.
                    MusicBean musicBean = new MusicBean();
                    musicBean.setName(getResources().getString(R.string.no));
                    musicBean.setBackgroundId(R.drawable.ic_music_no);
                    musicBean.setSelected(true);
                    dataList.add(musicBean);
                    // Entries follow the order listFiles returns, which File does not guarantee to
                    // be sorted.
                    for (File f : files) {
                        musicBean = new MusicBean();
                        // Only the ".m4a" text is removed, and the rest is used as the lookup key
                        // for getResName and getImageId. A file whose key matches neither switch
                        // gets an empty name and background id 0.
                        String name = f.getName().replace(".m4a", "");
                        musicBean.setName(getResName(name));
                        musicBean.setBackgroundId(getImageId(name));
                        musicBean.setPath(f.getAbsolutePath());
                        MediaMetadataRetriever mmr = null;
                        // Fallback of one millisecond when the file can't be opened or has no
                        // duration tag, so the label shows "00:00" instead of failing.
                        String duration = "1";
                        try {
                            mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(f.getAbsolutePath());
                            String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (value != null) {
                                duration = value;
                            }
                        } catch (Exception ignored) {
                        } finally {
                            // Released in finally so the retriever is freed even when
                            // setDataSource throws. A failing release is ignored so that one file
                            // cannot stop the loop.
                            if (mmr != null) {
                                try {
                                    mmr.release();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        musicBean.setDurationMs(Long.valueOf(duration));
                        musicBean.setDuration(toTime(musicBean.getDurationMs()));
                        dataList.add(musicBean);
                    }
                    // what 0 is the only case handleMessage acts on.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = dataList;
                    myHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created during construction, so it is bound to the Looper of the thread that builds the
     * view. handleMessage therefore runs on that thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The cast holds because the only sender puts the ArrayList from loadMusicFile
                    // into obj.
                    dataList = (List<MusicBean>) msg.obj;
                    adapter.setNewData(dataList);
                    break;
            }
        }
    };

    /**
     * Formats milliseconds as minutes:seconds. For example, 185000 gives "03:05". Minutes wrap at
     * an hour, so 3725000 (1 h 2 min 5 s) also shows "02:05".
     */
    public String toTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
        // Formatting in UTC keeps the device's zone offset from being added to the duration.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    /**
     * Maps a file key to its card background, returning 0 for an unknown key. It must keep the
     * same ten keys as getResName so each known track gets both a picture and a label.
     */
    public int getImageId(String name) {
        int id = 0;
        switch (name) {
            case "爱恋":
                id = R.drawable.ic_music_item1;
                break;
            case "史诗":
                id = R.drawable.ic_music_item2;
                break;
            case "回忆":
                id = R.drawable.ic_music_item3;
                break;
            case "振奋":
                id = R.drawable.ic_music_item4;
                break;
            case "时尚":
                id = R.drawable.ic_music_item5;
                break;
            case "震撼":
                id = R.drawable.ic_music_item6;
                break;
            case "积极":
                id = R.drawable.ic_music_item7;
                break;
            case "日落":
                id = R.drawable.ic_music_item8;
                break;
            case "运动":
                id = R.drawable.ic_music_item9;
                break;
            case "动感":
                id = R.drawable.ic_music_item10;
                break;
        }
        return id;
    }

    /**
     * Maps a file key to its localized display string, returning an empty string when the key is
     * not one of the ten listed.
     */
    public String getResName(String name) {
        String res = "";
        switch (name) {
            case "爱恋":
                res = getResources().getString(R.string.love);
                break;
            case "史诗":
                res = getResources().getString(R.string.epic);
                break;
            case "回忆":
                res = getResources().getString(R.string.memory);
                break;
            case "振奋":
                res = getResources().getString(R.string.uplift);
                break;
            case "时尚":
                res = getResources().getString(R.string.fashion);
                break;
            case "震撼":
                res = getResources().getString(R.string.shock);
                break;
            case "积极":
                res = getResources().getString(R.string.positive);
                break;
            case "日落":
                res = getResources().getString(R.string.sunset);
                break;
            case "运动":
                res = getResources().getString(R.string.motion);
                break;
            case "动感":
                res = getResources().getString(R.string.dynamic);
                break;
        }
        return res;
    }


    /**
     * Implemented by the caller; the adapter invokes it with the chosen track.
     */
    public interface OnSelectListener {
        void select(MusicBean musicBean);
    }

    /**
     * The adapter is created in the constructor, so this can be called any time after
     * construction.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        adapter.setOnSelectListener(listener);
    }
}
