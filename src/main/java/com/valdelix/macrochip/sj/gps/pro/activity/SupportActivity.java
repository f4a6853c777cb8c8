/*
 * Lists log file names in a ListView and opens the tapped one in LookTextActivity by path. The
 * files array and the adapter's names are rebuilt together in showFiles, on every resume and after
 * delete-all.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.activity.LookTextActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.io.File;

/**
 * Support: the app's log files, newest first. A tap opens one to read and share; delete-all is
 * offered where ConfigureInfo.LOG_SHOW_DELETE_ALL says so.
 */
public class SupportActivity extends BaseActivity {
    private ListView logLv;
    /**
     * Parallel to the adapter's rows, so a click position indexes straight into it; it is replaced
     * on each refresh.
     */
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_support);
        logLv = findViewById(R.id.log_lv);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        View deleteAll = findViewById(R.id.delete_all_btn);
        deleteAll.setVisibility(ConfigureInfo.LOG_SHOW_DELETE_ALL ? View.VISIBLE : View.GONE);
        deleteAll.setOnClickListener(v -> {
            LogManager.getInstance().deleteAll();
            // The list is rebuilt after deleting so rows for removed files disappear.
            showFiles();
        });
        // The position is valid in files because the adapter was built from the same array.
        logLv.setOnItemClickListener((parent, view, position, id) ->
                startActivity(LookTextActivity.intent(this, files[position].getPath())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up files written while the screen was away.
        showFiles();
    }

    private void showFiles() {
        files = LogManager.getInstance().getFiles();
        // One name per file, in the same order, keeping row i tied to files[i].
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        logLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
