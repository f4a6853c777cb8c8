package com.bravetra.entity;

import java.util.Locale;

/**
 * The album's settings: the folder it shows, the language of its dates, its grid columns and the
 * pictures of its empty views.
 */
public class Setting {
    private static final Setting INSTANCE = new Setting();
    public static String savePath;
    public static Locale locale = Locale.getDefault();
    public static int spanCountPhoto = 4;
    public static int spanCountVideo = 4;
    public static int spanCountRemote = 4;
    public static int emptyResidPhoto;
    public static int emptyResidVideo;

    public static Setting getInstance() {
        return INSTANCE;
    }

    public Setting locale(Locale locale) {
        Setting.locale = locale;
        return this;
    }
}
