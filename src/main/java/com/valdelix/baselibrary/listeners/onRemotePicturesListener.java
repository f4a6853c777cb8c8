/*
 * Remote picture callbacks: a preview bitmap, progress, the saved JPEG with its path, or a
 * screenshot with its path.
 */
package com.valdelix.baselibrary.listeners;

public interface onRemotePicturesListener {
    void onStart(android.graphics.Bitmap bitmap);
    void onProgress(int progress);
    void onSuccess(byte[] jpeg, String path);
    void onScreenshots(android.graphics.Bitmap bitmap, String path);
}
