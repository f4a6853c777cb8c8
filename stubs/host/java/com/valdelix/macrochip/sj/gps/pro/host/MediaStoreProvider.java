// Stand-in for the phone's media store (authority "media"), part of the phone that Robolectric
// plays: the files on the phone's storage answer queries by their path (_data) with an id, and a
// delete by id deletes the file.
package com.valdelix.macrochip.sj.gps.pro.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private long idOf(String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
        return paths.indexOf(path) + 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        if (selection != null && selection.startsWith(MediaStore.MediaColumns.DATA) && args != null && new File(args[0]).exists()) {
            cursor.addRow(new Object[]{idOf(args[0])});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= paths.size()) {
            return 0;
        }
        return new File(paths.get(index)).delete() ? 1 : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
