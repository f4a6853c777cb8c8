/*
 * Stores four flight settings in the private preferences file fly_param. Each key is prefixed with
 * the current value of MyApplication.drone and an underscore, so every value of that field gets
 * its own set. Getters fall back to a default constant when a key is absent. Setters write
 * synchronously with commit and return whether the write succeeded.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class SettingSPUtils {
    private static String SP_NAME="fly_param";

    private static String NOVICE="novice";

    private static String DISTANCE="distance";

    private static String FLY_ALTITUDE="fly_altitude";

    //默认起飞高度
    public final static int DEFAULT_FLY_ALTITUDE = 30;

    private static String RETURN_ALTITUDE="return_altitude";

    //默认返航高度
    public final static int DEFAULT_RETURN_ALTITUDE = 25;

    //默认 新手模式
    private final static boolean DEFAULT_NOVICE  = true;

    //默认 保护距离
    public final static int DEFAULT_DISTANCE = 15;


    private SharedPreferences sharedPreferences;
    public SettingSPUtils(Context context){
        sharedPreferences = context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
    }



    public boolean setNovice(boolean flag){
        // The key is built at call time, so if MyApplication.drone changes between a set and a
        // later get, the get reads a different entry.
        String novice = MyApplication.drone + "_" +NOVICE;
        return sharedPreferences.edit().putBoolean(novice, flag).commit();
    }
    public boolean isNovice(){
        String novice = MyApplication.drone + "_" +NOVICE;
        // Returns true until a value has been stored under the current prefix.
        return sharedPreferences.getBoolean(novice,DEFAULT_NOVICE);
    }

    public boolean setDistance(int flag){
        String distance = MyApplication.drone + "_" +DISTANCE;
        // No range check is applied; any int is stored as given.
        return sharedPreferences.edit().putInt(distance, flag).commit();
    }
    public int getDistance() {
        String distance = MyApplication.drone + "_" +DISTANCE;
        return sharedPreferences.getInt(distance,DEFAULT_DISTANCE);
    }


    public boolean setFlyAltitude(int flag){
        String flyAltitude = MyApplication.drone + "_" +FLY_ALTITUDE;
        return sharedPreferences.edit().putInt(flyAltitude, flag).commit();
    }
    public int getFlyAltitude() {
        String flyAltitude = MyApplication.drone + "_" +FLY_ALTITUDE;
        return sharedPreferences.getInt(flyAltitude,DEFAULT_FLY_ALTITUDE);
    }


    public boolean setReturnAltitude(int flag){
        String returnAltitude = MyApplication.drone + "_" +RETURN_ALTITUDE;
        return sharedPreferences.edit().putInt(returnAltitude, flag).commit();
    }
    public int getReturnAltitude() {
        String returnAltitude = MyApplication.drone + "_" +RETURN_ALTITUDE;
        return sharedPreferences.getInt(returnAltitude,DEFAULT_RETURN_ALTITUDE);
    }




}
