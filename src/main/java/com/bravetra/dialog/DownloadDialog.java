/*
 * Shows a download's progress in a modal dialog as a bar and a percentage text.
 */
package com.bravetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravetra.R;

/**
 * Progress of a download from the device's card, in percent.
 */
public class DownloadDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView progressTv;

    public DownloadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_download);
        // Back presses and outside taps cannot close it, so it stays until code dismisses it.
        setCancelable(false);
        progressBar = findViewById(R.id.progress_bar);
        progressTv = findViewById(R.id.progress_tv);
    }

    /**
     * Takes 0 to 100: 42 sets the bar to 42 and the text to "42%".
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressTv.setText(progress + "%");
    }
}
