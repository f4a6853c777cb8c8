/*
 * Orders files newest first by last-modified time, for descending sorts.
 */
package com.bravetra.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File file, File file1) {
        return Long.compare(file1.lastModified(), file.lastModified());
    }

}
