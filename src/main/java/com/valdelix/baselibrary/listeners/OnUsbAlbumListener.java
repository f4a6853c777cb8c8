/*
 * Callback delivering album image bytes with their AlbumTag and a result code.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.model.AlbumTag;

public interface OnUsbAlbumListener {

    void onReceiveAlbumData(AlbumTag tag, byte[] imageData, int resultCode);
}
