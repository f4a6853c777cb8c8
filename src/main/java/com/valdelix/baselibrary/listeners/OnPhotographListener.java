/*
 * Single callback for a successful photo; it has no failure callback.
 */
package com.valdelix.baselibrary.listeners;

public interface OnPhotographListener {
    void onSuccess();
}
