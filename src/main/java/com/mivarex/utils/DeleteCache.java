package com.mivarex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Deletes cached files. */
public class DeleteCache {

    /** Deletes the files directly inside a folder. */
    public static void deleteFilesByDirectory(File directory) {
        // Only direct children are deleted. A subfolder goes only if it is already empty, and
        // failed deletes are ignored.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first, because File.delete cannot remove a folder that still has entries.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Deletes the files of the app's external cache folder. */
    public static void cleanExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir may give null, which deleteFilesByDirectory ignores.
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }
}
