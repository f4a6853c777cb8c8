/*
 * Shows the plane's saved positions on a map. Once the map reports ready, all stored locations are
 * loaded and sorted oldest first, or a toast is shown if there are none. Only the newest position
 * is drawn at first, with marker index -1, and it is then removed from the list. A long press on
 * the back button draws the rest, numbered from 1, and empties the list. A button toggles the map
 * between two types, and the lifecycle callbacks are passed on to the map view.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeekPlaneActivity extends BaseActivity {

    private CustomMapView customMv;
    private CustomButton mapTypeBtn;
    private SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Null until onMapReady runs. After that it holds only the positions not yet drawn.
     */
    private List<LngLat> lngLats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_seek_plane);
        customMv = (CustomMapView) findViewById(R.id.custom_mv);
        customMv.setCheckLocationChange(false);
        mapTypeBtn = (CustomButton) findViewById(R.id.map_type_btn);
        customMv.init(this);
        mapTypeBtn.setTag(0);   //数字 0 代表标准图  1 代表卫星图
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        initListener();
    }

    private void initListener() {

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.back_btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //显示其余历史位置
                if (!ObjectUtils.isEmpty(lngLats)){
                    for (int i = 0;i < lngLats.size();i++){
                        customMv.addPlaneMarker(lngLats.get(i).getLongitude(),lngLats.get(i).getLatitude(),lngLats.get(i).getTime(),i+1);
                    }
                    // Clearing the list after drawing means a second long press adds no duplicate
                    // markers.
                    lngLats.clear();
                }
                return true;
            }
        });

        customMv.setOnMapReadyListener(new CustomMapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                lngLats = sharedPreferencesUtils.getAllLocation();
                if (ObjectUtils.isEmpty(lngLats)){
                    showToast(R.string.no_plane_position);
                }else {
                    // Long.compare returns the sign directly, so no long difference has to be
                    // narrowed to int. For example, times 100, 300 and 200 sort to 100, 200, 300.
                    Collections.sort(lngLats, new Comparator<LngLat>() {
                        @Override
                        public int compare(LngLat l1, LngLat l2 ) {
                            return Long.compare(l1.getTime(), l2.getTime());
                        }
                    });

                    // In that example, the position at time 300 is drawn with index -1 and
                    // removed. A later long press then draws 100 as marker 1 and 200 as marker 2.
                    customMv.addPlaneMarker(lngLats.get(lngLats.size() - 1).getLongitude(),lngLats.get(lngLats.size() - 1).getLatitude(),lngLats.get(lngLats.size() - 1).getTime(),-1);
                    lngLats.remove(lngLats.size() - 1);
                }
            }
        });

        mapTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag starts at 0 from onCreate, so the first click switches to type 1 with
                // the satellite icon and the next click switches back.
                if ((int)mapTypeBtn.getTag() == 1){
                    customMv.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                }else {
                    customMv.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
            }
        });

    }




    /**
     * Each of these lifecycle callbacks is forwarded to the map view after the activity's own
     * handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        customMv.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        customMv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        customMv.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        customMv.onSaveInstanceState(outState);
    }



}
