package com.mivarex.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a page of the app's server (a path such as "appShare/eventInfo?id=1") through the
 * system's share sheet.
 */
public class UmengShare {

    private static UmengShare instance;

    public static UmengShare getInstance() {
        if (instance == null) {
            instance = new UmengShare();
        }
        return instance;
    }

    /** Shares a video or event page; imageUrl is the picture shown with it. */
    public void shareVideo(Activity activity, String title, String text, String relativeUri, String imageUrl) {
        share(activity, title, text, relativeUri);
    }

    /** Shares an invitation page. */
    public void shareTeach(Activity activity, String title, String text, String relativeUri) {
        share(activity, title, text, relativeUri);
    }

    private void share(Activity activity, String title, String text, String relativeUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + Constants.URLtt + relativeUri);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
