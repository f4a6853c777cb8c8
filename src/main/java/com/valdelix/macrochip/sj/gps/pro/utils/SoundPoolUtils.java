/*
 * Plays short sound resources through one shared SoundPool created on first use. Every sample load
 * is asynchronous, and the load-complete listener starts playback and records the stream IDs that
 * play(int) and the warning loop later stop. play(int) allows one new sound per 1.5 s, and the
 * warning loop replays a warning every 5 s on a Timer thread. canPlay gates both.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPoolUtils {
    private static SoundPool instance;
    private static boolean canPlay = true;
    private static boolean isPlaying;
    private static int oaWarningStreamID = 0;
    private static int oaWarningSampleID = 0;
    private static int lastPlayStream = 0;
    private static Timer oaTimer;
    private static int lastPlayMusic = 0;
    public static SoundPool getInstance(){
        if(instance == null){
            if(Build.VERSION.SDK_INT >= 21){
                // Up to five streams can play at once; older versions use the system stream type.
                instance = new SoundPool.Builder().setMaxStreams(5).build();
            }else{
                instance = new SoundPool(5, AudioManager.STREAM_SYSTEM, 1);
            }
            // play each sound as soon as it has been loaded
            instance.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                int streamId = soundPool.play(sampleId, 1, 1, 0, 0, 1);
                // Matching the sample ID stores the stream, so a later play(int) or
                // stopPlayOAWarning can stop it.
                if(sampleId == lastPlayMusic){
                    lastPlayStream = streamId;
                }
                if(sampleId == oaWarningSampleID){
                    oaWarningStreamID = streamId;
                }
            });
        }
        return instance;
    }

    public static void play(Context context,int tone){
        if(canPlay){
            // Each call loads the resource again and the listener plays it; nothing is cached, and
            // the 1.5 s gate of play(int) does not apply here.
            getInstance().load(context,tone, 1);
        }
    }

    public static void play(int tone){
        if(canPlay && !isPlaying){
            isPlaying = true;
            SoundPool soundPool = getInstance();
            // The previous sound started by play(int) is stopped before the new one is loaded.
            soundPool.stop(lastPlayStream);
            int id = soundPool.load(AppUtils.getApplicationContext(),tone, 1);
            lastPlayMusic = id;
            // A one-shot timer clears isPlaying after 1500 ms; calls made in that window are
            // dropped, not queued.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isPlaying = false;
                    timer.cancel();
                }
            },1500);
        }
    }

    public static void setCanPlay(boolean canPlay) {
        SoundPoolUtils.canPlay = canPlay;
    }
    /**
     * Starts at once and replays the warning every 5 s while canPlay is true.
     */
    public static void startPlayOAWarning(){
        oaTimer = new Timer();
        SoundPool soundPool = getInstance();
        oaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(canPlay){
                    // The first tick only loads the sample and the listener plays it; later ticks
                    // replay the loaded sample directly.
                    if(oaWarningSampleID == 0){
                        oaWarningSampleID = soundPool.load(AppUtils.getApplicationContext(),R.raw.oa_warning2, 1);
                    }else{
                        oaWarningStreamID = soundPool.play(oaWarningSampleID, 1, 1, 0, 0, 1);
                    }
                }
            }
        },0,5000);
    }

    public static void stopPlayOAWarning(){
        // startPlayOAWarning replaces oaTimer on each call, so this cancels the most recently
        // started timer.
        if(oaTimer!=null){
            oaTimer.cancel();
            SoundPool soundPool = getInstance();
            soundPool.stop(oaWarningStreamID);
        }
    }

}
