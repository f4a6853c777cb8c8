/*
 * Three communication-state callbacks: success, lost and restored.
 */
package com.valdelix.baselibrary.listeners;

public interface OnHeartbeatListener {

    void onCommunicationSuccess();

    void onCommunicationLost();

    void onCommunicationRestore();

}
