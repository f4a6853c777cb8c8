package com.ws.maplibrary.utils;

import android.content.Context;

public class RegionUtils {
    /** Whether the phone's language is Chinese. */
    public static boolean isZh(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("zh");
    }
}
