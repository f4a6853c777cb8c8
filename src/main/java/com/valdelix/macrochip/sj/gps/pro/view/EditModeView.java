/*
 * Provides a recording panel that pairs video capture with a chosen music track. The user picks a
 * track in SelectMusicView, which stores it in musicBean and updates the label. The record button
 * confirms in a dialog, then calls record(true). record passes the track path and a listener to
 * FunctionHelper.recordMusic. Its onStart and onStop callbacks start or stop local playback, the
 * chronometer and the progress bar, and toggle the controls. The button tag holds the recording
 * state.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.mode.MusicBean;

import java.io.IOException;

public class EditModeView extends RelativeLayout implements View.OnClickListener {

    private ImageButton closeBtn;
    private TextView musicTv;
    private CustomButton videoBtn;
    private Chronometer videoTimeChr;
    private ProgressBar progressBar;
    private SelectMusicView selectMusicView;
    private MediaPlayer mediaPlayer;
    private MusicBean musicBean;

    public EditModeView(@NonNull Context context) {
        this(context, null);
    }

    public EditModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditModeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.layout_edit, this);
        closeBtn = findViewById(R.id.close_btn);
        musicTv = findViewById(R.id.music_tv);
        videoBtn = findViewById(R.id.video_btn);
        videoTimeChr = findViewById(R.id.video_time_chronometer);
        // The tag is read as a boolean in onClick: false means idle and true means recording. It
        // must be set before the first click, or the cast fails.
        videoBtn.setTag(false);
        progressBar = findViewById(R.id.progress_bar);
        selectMusicView = findViewById(R.id.select_music_view);

        musicTv.setOnClickListener(this);
        videoBtn.setOnClickListener(this);

        // The chronometer ticks about once a second, and each tick adds one to the progress. When
        // progress reaches the max set in onStart (track seconds plus 2), recording stops
        // automatically. musicBean is still set then, because the music label is disabled while
        // recording.
        videoTimeChr.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                progressBar.setProgress(progressBar.getProgress() + 1);
                if (progressBar.getProgress() >= progressBar.getMax()) {
                    LogUtils.i("倒计时结束");
                    record(false);
                }
            }
        });

        // Tapping the panel outside its children only closes an open music picker.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                }
            }
        });
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_tv:
                // The select listener is attached again on every tap of the label, replacing the
                // previous one.
                selectMusicView.setOnSelectListener(new SelectMusicView.OnSelectListener() {
                    @Override
                    public void select(MusicBean bean) {
                        // A track with an empty path acts as "no music". It resets the label and
                        // clears musicBean, which blocks the record button until a real track is
                        // picked.
                        if (ObjectUtils.isEmpty(bean.getPath())) {
                            musicTv.setTextColor(0xffffffff);
                            musicTv.setText(R.string.click_select_music);
                            musicBean = null;
                        } else {
                            musicTv.setTextColor(Color.parseColor("#118BD6"));
                            String hint = getResources().getString(R.string.selected_music_hint);

                            hint = String.format(hint, bean.getName(), bean.getDuration());
                            musicTv.setText(hint);
                            musicBean = bean;
                        }
                    }
                });
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                } else {
                    selectMusicView.setVisibility(VISIBLE);
                }

                break;
            case R.id.video_btn:
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                }

                // Recording requires a selected track, because record() reads musicBean's path and
                // duration.
                if (musicBean == null) {
                    Toast.makeText(getContext(), R.string.please_choose_music, Toast.LENGTH_SHORT).show();
                    return;
                }

                // When idle, the user confirms through a dialog that shows the track name and
                // duration. When recording, a tap stops at once.
                if (!(boolean) videoBtn.getTag()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(String.format(getResources().getString(R.string.selected_music_dialog_title),
                                    musicBean.getName(), musicBean.getDuration(), musicBean.getDuration()))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    record(true);
                                }
                            })
                            .show();
                } else {
                    record(false);
                }
                break;
        }
    }

    /**
     * Builds callbacks that only change UI and playback state, then leaves the actual start or
     * stop to FunctionHelper.recordMusic. musicBean must be non-null when this is called.
     */
    public void record(boolean start) {
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                // A player is created only if none exists. If setDataSource or prepare throws, the
                // player is released and set to null, and recording continues without local
                // playback.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(musicBean.getPath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                videoBtn.setTag(true);
                videoBtn.setBackgroundResource(R.drawable.ic_record_video_on);
                // Milliseconds are truncated to whole seconds, with a 2-second margin added. For
                // example, 90500 ms gives sec=90 and a progress max of 92 ticks.
                int sec = (int) (musicBean.getDurationMs() / 1000);
                LogUtils.i("sec", sec);
                progressBar.setMax(sec + 2);
                progressBar.setProgress(0);
                progressBar.setVisibility(VISIBLE);
                videoTimeChr.setVisibility(VISIBLE);
                // Resetting the base to now makes the displayed time start from 00:00.
                videoTimeChr.setBase(SystemClock.elapsedRealtime());
                videoTimeChr.start();

                // The music label and close button stay disabled until onStop, so the track cannot
                // change mid-recording.
                musicTv.setEnabled(false);
                ViewUtils.setEnabledByAlpha(closeBtn, false);
            }

            @Override
            public void onStop() {
                videoBtn.setTag(false);
                videoBtn.setBackgroundResource(R.drawable.ic_record_video_off);
                progressBar.setVisibility(GONE);
                videoTimeChr.setVisibility(INVISIBLE);
                videoTimeChr.stop();
                // Playback is stopped and released only if the player exists, because it is null
                // after a failed prepare.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                musicTv.setEnabled(true);
                ViewUtils.setEnabledByAlpha(closeBtn, true);
            }
        };
        FunctionHelper.recordMusic(start, musicBean.getPath(), MediaPixel.P_1080, listener);
    }

}
