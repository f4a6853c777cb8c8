/*
 * Shows a text file passed by path in the intent and offers to share it through the system
 * chooser. onCreate wires the back and share buttons, then either warns that the file is too large
 * or calls loadingContent. loadingContent reads the file on a single background thread. The text
 * reaches the screen through mHandler on the main thread, and the volatile isReader flag lets
 * onDestroy stop an unfinished read at the next line.
 */
package com.valdelix.baselibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LookTextActivity extends BaseActivity {

    private TextView contentTv;
    private ImageView btnBack;
    private CustomButton shareBtn;
    private FileInputStream inputStream = null;
    private volatile boolean isReader = false;
    /**
     * Builds the launch intent; onCreate reads the path back under the same FILE_PATH key, and a
     * missing extra makes new File throw.
     */
    public static Intent intent(Context context, String path) {
        Intent intent = new Intent(context, LookTextActivity.class);
        intent.putExtra("FILE_PATH", path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_look_text);
        String filePath = getIntent().getStringExtra("FILE_PATH");
        File file = new File(filePath);
        contentTv = (TextView) findViewById(R.id.content_tv);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        shareBtn = (CustomButton)findViewById(R.id.share_btn);
        // Grants the receiving app read access to the URI; on Android M and later the file is
        // exposed through this app's FileProvider authority, on older versions as a plain file
        // URI.
        shareBtn.setOnClickListener(v->{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            //由文件得到uri
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Declares the attachment as a zip whatever the file's extension.
            shareIntent.setType("application/zip");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri contentUri = FileProvider.getUriForFile(this, AppUtils.getApplicationId()+".fileProvider",file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            startActivity(Intent.createChooser(shareIntent, "share"));
        });
        // Size comes from FileUtils called with argument 3; above 100 the file isn't loaded and a
        // toast shows the formatted size instead.
        double fileOrFilesSize = FileUtils.getFileOrFilesSize(filePath, 3);

        if(fileOrFilesSize>100){
            Toast.makeText(this, String.format(Locale.ENGLISH,getString(R.string.exceeding_log),fileOrFilesSize), Toast.LENGTH_SHORT).show();
        }else{
            loadingContent(file);
        }
    }

    public void loadingContent(File file){
        // Set before the reader starts, so the loop's early exit only triggers after onDestroy
        // clears it.
        isReader = true;
        // Cancelable, so the user can dismiss the dialog with back or an outside tap while reading
        // carries on.
        showCheckDialog(true,"loading...");
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // A file that can't be opened is rethrown unchecked on the main thread, ending
            // onCreate with that exception.
            throw new RuntimeException(e);
        }
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        // A fresh executor per call; shutdown right after submit lets the one task finish and then
        // ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line endings, so each line is re-terminated with a newline; a
                // stopped read still posts the text gathered so far.
                while ((line = reader.readLine()) != null) {
                    if(!isReader){
                        break;
                    }
                    stringBuilder.append(line).append("\n");
                    LogUtils.d(line);
                }
                reader.close();
                inputStreamReader.close();
                inputStream.close();
                Message message = new Message();
                message.obj = stringBuilder.toString();
                // 1 is the only code handleMessage acts on.
                message.what = 1;
                mHandler.sendMessage(message);
            } catch (IOException e) {
                LogUtils.e(e.getMessage());
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
                mHandler.post(() -> dismissCheckDialog());
            }
        });
        executorService.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signals the reader thread to stop at its next line.
        isReader = false;
    }

    /**
     * Bound to the looper of the thread constructing the activity, the main thread, so setText and
     * dismissCheckDialog run on the UI thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1){
                String s = (String) msg.obj;
                contentTv.setText(s);
                dismissCheckDialog();
            }
            return false;
        }
    });
}
