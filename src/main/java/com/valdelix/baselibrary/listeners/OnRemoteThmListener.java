/*
 * Reports integer progress, then either a named byte payload or a failure by name.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRemoteThmListener {
    void onSuccess(String name, byte[] data);
    void onFail(String name);
    void onProgress(int progress);
}
