/*
 * Decodes a file path with BitmapFactory, optionally probing its bounds first to pick a
 * power-of-two sample size.
 */
package com.mivarex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads local pictures. */
public class ImageUtils {

    public static Bitmap getLocalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The picture scaled down so that it fits in 480 x 800. */
    public static Bitmap compressImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // For example, 2000 x 1500 is still too wide at scales 1, 2 and 4 and stops at 8, decoding
        // to 250 x 187.
        while (options.outWidth / scale > 480 || options.outHeight / scale > 800) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }
}
