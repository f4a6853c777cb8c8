/*
 * Reports a USB download's percent progress, its finished file, or its failure.
 */
package com.bravetra.listener;

import java.io.File;

public interface OnUsbDownloadListener {
    void onProgress(int progress);

    void onSuccess(File file);

    void onFail();
}
