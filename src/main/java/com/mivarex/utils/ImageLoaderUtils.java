/*
 * Builds Universal Image Loader display options from one shared builder; the public methods differ
 * only in placeholder grey and, for teachers' pictures, rounded corners, and each call returns a
 * fresh options object.
 */
package com.mivarex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Image loader options: a grey placeholder while loading, memory and disk caching. */
public class ImageLoaderUtils {

    private static DisplayImageOptions.Builder builder(int placeholder) {
        // One drawable serves the loading, empty-URI and failed states, so all three look the
        // same.
        ColorDrawable drawable = new ColorDrawable(placeholder);
        // RGB_565 uses 2 bytes per pixel instead of 4 but drops alpha, so transparent parts are
        // not kept; EXACTLY scales the decoded image down to the target size.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** For avatars. */
    public static DisplayImageOptions asyncImageCircle() {
        return builder(Color.rgb(0xCC, 0xCC, 0xCC)).build();
    }

    /** For video covers and pictures. */
    public static DisplayImageOptions asyncImageFang() {
        return builder(Color.rgb(0xE0, 0xE0, 0xE0)).build();
    }

    /** For teachers' pictures, with rounded corners. */
    public static DisplayImageOptions asyncImageMingshiFang() {
        // RoundedBitmapDisplayer(10) draws corners with a 10-pixel radius.
        return builder(Color.rgb(0xE0, 0xE0, 0xE0)).displayer(new RoundedBitmapDisplayer(10)).build();
    }

    /** For an event's entry videos. */
    public static DisplayImageOptions asyncImageActiveFang() {
        return builder(Color.rgb(0xEE, 0xEE, 0xEE)).build();
    }

    /** For an event's banner. */
    public static DisplayImageOptions asyncImageActivityFang() {
        return builder(Color.rgb(0xF5, 0xF5, 0xF5)).build();
    }
}
