/*
 * Two callbacks, one called when a photo animation starts and one when it ends.
 */
package com.valdelix.baselibrary.listeners;

public interface OnPhotographAnimListener {
    void onPhotoStart();

    void onPhotoEnd();
}
