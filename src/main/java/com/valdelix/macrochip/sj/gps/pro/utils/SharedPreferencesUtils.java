/*
 * Keeps the last known aircraft position in five rotating slots in the default_config preferences.
 * A static slot index, loaded in the constructor, selects the keys that savePlaneLastLocation
 * writes and getPlaneLastLocation reads. nextPlaneIndex moves to the next slot once a non-zero
 * position has been saved, and getAllLocation reads all five slots.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.utils.LogUtils;
import com.ws.maplibrary.model.LngLat;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtils {

    private static String SP_NAME="default_config";
    private SharedPreferences sharedPreferences;

    private static String PLANE_INDEX_NAME="planeIndex";
    private static String PLANE_LAST_LATITUDE="planeLatitude";
    private static String PLANE_LAST_LONGITUDE="planeLongitude";
    private static String SAVE_TIME = "saveTime";
    private double lastLongitude,lastLatitude;
    /**
     * This is static, so all instances share one slot index, and each constructor reloads it from
     * storage.
     */
    private static int PLANE_INDEX;

    public SharedPreferencesUtils(Context context){
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        PLANE_INDEX = sharedPreferences.getInt(PLANE_INDEX_NAME,0);
        LogUtils.i("PLANE_INDEX",PLANE_INDEX);
    }

    public boolean savePlaneLastLocation(double longitude, double latitude) {
        this.lastLongitude = longitude;
        this.lastLatitude = latitude;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Doubles are stored as their raw 64-bit patterns in long entries, because preferences
        // have no double type. The slot number is appended to each key, for example
        // planeLongitude2.
        editor.putLong(PLANE_LAST_LONGITUDE+PLANE_INDEX,Double.doubleToRawLongBits(longitude));
        editor.putLong(PLANE_LAST_LATITUDE+PLANE_INDEX,Double.doubleToRawLongBits(latitude));
        editor.putLong(SAVE_TIME+PLANE_INDEX, System.currentTimeMillis());
        return editor.commit();
    }

    public double[] getPlaneLastLocation(){

        long longBits = sharedPreferences.getLong(PLANE_LAST_LONGITUDE+PLANE_INDEX,0);
        long latBits = sharedPreferences.getLong(PLANE_LAST_LATITUDE+PLANE_INDEX,0);
        // A missing key gives bits 0, which decode to 0.0, so an unused slot reads as 0, 0.
        double longitude = Double.longBitsToDouble(longBits);
        double latitude = Double.longBitsToDouble(latBits);

        return new double[]{longitude, latitude};
    }

    /**
     * Checks the coordinates held by this instance, which only savePlaneLastLocation sets, so a
     * new instance returns false until it has saved a position.
     */
    public boolean nextPlaneIndex(){
        //飞机位置不为0才备份其位置
        if(0d!=lastLongitude&&0d!=lastLatitude){
            PLANE_INDEX++;
            // The index wraps after slot 4: from 4 it becomes 5 and then 0, so the sixth position
            // overwrites the first.
            if(PLANE_INDEX>=5)PLANE_INDEX=0;
            LogUtils.i("nextPlaneIndex",PLANE_INDEX);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(PLANE_INDEX_NAME,PLANE_INDEX);
            return editor.commit();
        }else{
            return false;
        }
    }

    public List<LngLat> getAllLocation(){
        List<LngLat> lngLatList = new ArrayList<>();
        long longBits,latBits,saveTime;
        double longitude,latitude;
        for(int i = 0;i<5;i++){
            longBits = sharedPreferences.getLong(PLANE_LAST_LONGITUDE + i, 0);
            latBits = sharedPreferences.getLong(PLANE_LAST_LATITUDE + i, 0);
            saveTime = sharedPreferences.getLong(SAVE_TIME + i, 0);
            longitude = Double.longBitsToDouble(longBits);
            latitude = Double.longBitsToDouble(latBits);
            // Slots where either coordinate's bits are 0, such as never-written slots, are
            // skipped; the list is in slot order, not save order.
            if(0 == longBits || 0 == latBits)continue;
            lngLatList.add(new LngLat(longitude,latitude,saveTime));
        }
        return lngLatList;
    }
}
