/*
 * Maps prompt tags to raw sound resources and plays them through SoundPoolUtils. A tag equal to
 * the last one requested is skipped, so a repeated state change is announced once. release clears
 * the remembered tag so the same prompt can play again.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class SoundTipsUtils {
    public static final int indoor_mode = 1;
    public static final int gps_mode = 2;
    public static final int take_off = 3;
    public static final int land = 4;
    public static final int go_home = 5;
    public static final int low_electricity = 6;
    public static final int geomagnetic_interference = 7;
    public static final int following_flight = 8;
    public static final int remote_control_connected = 9;
    public static final int surrounding_flight = 10;
    public static final int waiting_for_search_gps = 11;
    public static final int waypoint_flight = 12;
    public static final int gps_close = 13;

    public static int currentTag;

    public static void play(int tag){
        // Only back-to-back repeats are suppressed: land, take_off, land plays all three.
        if(currentTag == tag)return;
        switch (tag){
            case indoor_mode:
                SoundPoolUtils.play(R.raw.indoor_mode);
                break;
            case gps_mode:
                SoundPoolUtils.play(R.raw.gps_mode);
                break;
            case take_off:
                SoundPoolUtils.play(R.raw.flightting);
                break;
            case land:
                SoundPoolUtils.play(R.raw.falling);
                break;
            case go_home:
                SoundPoolUtils.play(R.raw.turn_back);
                break;
            case low_electricity:
                SoundPoolUtils.play(R.raw.low_electricity);
                break;
            case geomagnetic_interference:
                SoundPoolUtils.play(R.raw.geomagnetic_interference);
                break;
            case following_flight:
                SoundPoolUtils.play(R.raw.following_flight);
                break;
            case remote_control_connected:
                SoundPoolUtils.play(R.raw.remote_control_connected);
                break;
            case surrounding_flight:
                SoundPoolUtils.play(R.raw.surrounding_flight);
                break;
            case waiting_for_search_gps:
                SoundPoolUtils.play(R.raw.waiting_for_search_gps);
                break;
            case waypoint_flight:
                SoundPoolUtils.play(R.raw.waypoint_flight);
                break;
            case gps_close:
                SoundPoolUtils.play(R.raw.gps_close_indoor_mode);
                break;
        }
        // The tag is recorded even when SoundPoolUtils drops the sound because of canPlay or its
        // 1.5 s gate, and also for values with no case. That tag then stays silent until another
        // tag or release.
        currentTag = tag;
    }

    public static void release(){
        // 0 matches no tag constant, so the next play of any tag goes through.
        currentTag = 0;
    }
}
