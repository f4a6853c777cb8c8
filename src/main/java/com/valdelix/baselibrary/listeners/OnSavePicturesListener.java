/*
 * Picture-save callbacks: a bitmap to animate, integer progress, then completion.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSavePicturesListener {
    void onStartAnim(android.graphics.Bitmap bitmap);
    void onProgress(int progress);
    void onComplete();
}
