/*
 * Callbacks of a USB album refresh: each AlbumBean loaded, completion, and onThmNull.
 */
package com.bravetra.listener;

import com.bravetra.entity.AlbumBean;

public interface OnUsbRefreshListener {
    void onLoad(AlbumBean bean);

    void onComplete();

    void onThmNull();
}
