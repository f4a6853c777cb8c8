/*
 * Plays a recorded video file through the FHSDK playback engine and shows its position in a time
 * label and a seek bar. onCreate saves the shared static PlayInfo play type and recording path,
 * points them at the intent's URL, builds the views and callbacks, then passes a new PlayInfo to
 * the SDK and registers the callback. onDestroy puts the saved static values back. The SDK
 * callback only posts an UPDATE_PROGRESS message, and the Handler reads the current PTS and
 * refreshes the labels and bar.
 */
package com.valdelix.baselibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseFilterActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoPlayH264Activity extends BaseFilterActivity implements View.OnClickListener {

    /**
     * Message code the SDK callback posts to myHandler to request a progress refresh.
     */
    private final static int UPDATE_PROGRESS = 1701;
    /**
     * Used both as the play type written into PlayInfo and as the callback info type that marks a
     * new PTS.
     */
    private static final int NOTIFY_TYPE_PTS = 3;

    /**
     * Seek bar range: progress is elapsed time over video length scaled to 0..10000, e.g. 30 s
     * into a 120 s video gives 2500.
     */
    private static final int SEEK_BAR_MAX_NUM = 10000;


    private ViewGroup mainLayout;
    private ImageButton backBtn, playBtn;
    private TextView currentTimeTv, lengthTv, nameTv;
    private SeekBar seekbar;

    /**
     * Value of the static PlayInfo.playType before this screen changed it, restored in onDestroy
     * together with oldPbRecFilePath.
     */
    private int oldPlayType;
    private long videoLength;
    private long currentTime = 0;
    private long pBStartTime = 0; //单位ms
    private long pBStopTime = 0; // 单位ms

    private File file;
    private String oldPbRecFilePath;
    private Handler myHandler;
    private Define.CbDataInterface dataFun;

    /**
     * The URL is stored under "VIDEO_URL" and read back in onCreate as the recording path to play.
     */
    public static Intent intent(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayH264Activity.class);
        intent.putExtra("VIDEO_URL", url);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_h264);

        // The old static values are saved before being overwritten, otherwise onDestroy could not
        // restore them.
        oldPlayType = PlayInfo.playType;
        oldPbRecFilePath = PlayInfo.pbRecFilePath;
        PlayInfo.playType = NOTIFY_TYPE_PTS;
        String url = getIntent().getStringExtra("VIDEO_URL");
        PlayInfo.pbRecFilePath = url;
        // Used only to show the file name in nameTv.
        file = new File(PlayInfo.pbRecFilePath);

        // initView must run first because initListener attaches to the seek bar, and both must
        // finish before dataFun is registered below.
        initView();
        initListener();

        FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());
        FHSDK.registerNotifyCallBack(FHSDK.handle, dataFun);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Each finger-up toggles the control overlay between visible and gone.
            case MotionEvent.ACTION_UP:
                mainLayout.setVisibility(mainLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:

                break;
        }
        return super.onTouchEvent(event);
    }

    private void initView() {
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        playBtn = (ImageButton) findViewById(R.id.play_btn);
        playBtn.setTag(true);
        playBtn.setOnClickListener(this);

        seekbar = (SeekBar) findViewById(R.id.seek_bar);
        seekbar.setMax(SEEK_BAR_MAX_NUM);

        currentTimeTv = (TextView) findViewById(R.id.current_time_tv);
        lengthTv = (TextView) findViewById(R.id.length_tv);

        nameTv = (TextView) findViewById(R.id.name_tv);
        nameTv.setText(file.getName());
    }

    private void initListener() {

        // Ignores every info type except the PTS notification and does no view work itself; it
        // only posts to myHandler.
        dataFun = new Define.CbDataInterface() {
            @Override
            public void cb_data(int infoType, byte[] data, int dataLen) {
                if (infoType == NOTIFY_TYPE_PTS)
                    myHandler.sendEmptyMessage(UPDATE_PROGRESS);
            }
        };
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_PROGRESS) {
                    currentTime = FHSDK.getCurrentPts(FHSDK.handle);
                    // A PTS of 0 is treated as not yet available and skips the update.
                    if (0 == currentTime) {
                        return;
                    }
                    // Empty text marks the first valid PTS, so the length is filled once; start
                    // and stop in ms become whole seconds, e.g. 5000..125000 ms gives 120 s, shown
                    // as 00:02:00.
                    if (TextUtils.isEmpty(lengthTv.getText())) {
                        //回放录像，起始结束时间，单位ms
                        Define.PBRecTime pBRecTime = new Define().new PBRecTime();
                        pBStartTime = pBRecTime.pbStartTime;
                        pBStopTime = pBRecTime.pbStopTime;

                        videoLength = (pBStopTime - pBStartTime) / 1000;
                        lengthTv.setText(formatTime(videoLength * 1000));
                    }
                    // The start time is divided by 1000 to match the seconds unit the PTS is used
                    // in here, e.g. PTS 35 with start 5000 ms gives 30 s elapsed.
                    long nowTime = currentTime - (pBStartTime / 1000);

                    int progress = 0;
                    // While the length is still 0 the bar stays at 0 instead of dividing by zero.
                    if (videoLength > 0) {
                        progress = (int) (nowTime * SEEK_BAR_MAX_NUM / videoLength);
                    }
                    currentTimeTv.setText(formatTime(nowTime * 1000));
                    seekbar.setProgress(progress);
                }
            }
        };

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress() * 100 / SEEK_BAR_MAX_NUM;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayInfo.playType = oldPlayType;
        PlayInfo.pbRecFilePath = oldPbRecFilePath;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_btn) {
            if ((Boolean) playBtn.getTag()) {
                playBtn.setImageResource(android.R.drawable.ic_media_play);
            }
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    /**
     * Formats a duration in ms as HH:mm:ss by treating it as an instant in UTC, e.g. 3723000 ms
     * gives 01:02:03; hours wrap after 24.
     */
    public static String formatTime(long timeMs) {
        String format = "HH:mm:ss";
        SimpleDateFormat sd = new SimpleDateFormat(format);
        // GMT keeps the device's time zone offset from shifting the hours.
        sd.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sd.format(timeMs);
    }

}
