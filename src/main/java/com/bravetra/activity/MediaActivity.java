package com.bravetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravetra.R;
import com.bravetra.entity.Setting;
import com.valdelix.baselibrary.base.BaseActivity;

/**
 * The album: the photos and videos of the save folder and of the drone's card. Opened from a
 * control screen, leaving it goes back to that screen.
 */
public class MediaActivity extends BaseActivity {
    private static final String SAVE_PATH = "save_path";
    private static final String BACK_CLASS = "back_class";

    public static Intent intent(Context context, String savePath) {
        return new Intent(context, MediaActivity.class).putExtra(SAVE_PATH, savePath);
    }

    public static Intent intent(Context context, Class<?> backClass, String savePath) {
        return intent(context, savePath).putExtra(BACK_CLASS, backClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        Setting.savePath = getIntent().getStringExtra(SAVE_PATH);
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        Class<?> backClass = (Class<?>) getIntent().getSerializableExtra(BACK_CLASS);
        if (backClass != null) {
            startActivity(new Intent(this, backClass));
        }
        finish();
    }
}
