package com.bravetra.entity;

import com.bravetra.R;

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
    public static int emptyResidPhoto = R.drawable.albumlibrary_empty_photo;
    public static int emptyResidVideo = R.drawable.albumlibrary_empty_video;

    public static Setting getInstance() {
        return INSTANCE;
    }

    public Setting locale(Locale locale) {
        Setting.locale = locale;
        return this;
    }
}
