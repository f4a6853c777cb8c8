package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * The support page: how to reach the maker, and back.
 */
public class SupportActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_support);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
