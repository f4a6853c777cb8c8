package com.valdelix.baselibrary.listeners;

/**
 * Sink of the current screen for device events and telemetry: code is one of the SwitchType
 * values or a parser's code, data the frame or payload (may be null).
 */
public interface AnalysisListener {
    void data(int type, byte[] data);
}
