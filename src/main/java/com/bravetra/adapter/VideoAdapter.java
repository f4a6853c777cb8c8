/*
 * Hands a video file to whichever app views video, through a content URI from FileProvider.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Plays a video file in the phone's player.
 */
public class VideoAdapter {
    public static void openVideoFile(Context context, File file) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileProvider"; getUriForFile throws for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // The read grant lets the player open the content URI; NEW_TASK allows starting from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
