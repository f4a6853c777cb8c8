package com.bravetra.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands photos or videos to another app through the FileProvider.
 */
public class ShareUtils {
    public static void shareMultipleImage(Context context, List<File> files) {
        share(context, files, "image/*");
    }

    public static void shareMultipleVideo(Context context, List<File> files) {
        share(context, files, "video/*");
    }

    private static void share(Context context, List<File> files, String type) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // The authority is the package name plus ".fileProvider"; getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this flag the receiving app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
