/*
 * Plain holder for a music picker entry: display name, background resource id, duration as text
 * and in milliseconds, selection state and file path.
 */
package com.valdelix.macrochip.sj.gps.pro.mode;

/**
 * One background track of the music picker; an empty path is the "no music" entry.
 */
public class MusicBean {
    private String name;
    private int backgroundId;
    /**
     * The text form of the duration is set separately from durationMs, and nothing here keeps the
     * two in agreement.
     */
    private String duration;
    private long durationMs;
    /**
     * Selection flag for the picker; this class does not enforce that only one entry is selected.
     */
    private boolean selected;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
