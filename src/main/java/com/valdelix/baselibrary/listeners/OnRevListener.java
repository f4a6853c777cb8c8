/*
 * Two callbacks that mark the start and the end of an operation.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRevListener {
    void onStart();
    void onEnd();
}
