package com.mivarex.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a page of the app's server (a path such as "appShare/eventInfo?id=1") through the
 * system's share sheet.
 */
public class UmengShare {

    /**
     * Made on first use. The object holds no state, so one instance serves every screen.
     */
    private static UmengShare instance;

    public static UmengShare getInstance() {
        if (instance == null) {
            instance = new UmengShare();
        }
        return instance;
    }

    /** Shares a video or event page; imageUrl is the picture shown with it. */
    public void shareVideo(Activity activity, String title, String text, String relativeUri, String imageUrl) {
        // Only the title, the text and the full link go into the share; the link is the app's
        // server base plus the path.
        share(activity, title, text, Constants.URLtt + relativeUri);
    }

    /** Shares an invitation page. */
    public void shareTeach(Activity activity, String title, String text, String relativeUri) {
        share(activity, title, text, Constants.URLtt + relativeUri);
    }

    /** Shares the sibling app's task result card (a path of its server); imageUrl is the card's picture. */
    public void shareTaskDetailLink(Activity activity, String title, String text, String relativeUri, String imageUrl) {
        // This link and the next one use the sibling app's server base
        // (com.ixrerix…Constants.URL), not Constants.URLtt.
        share(activity, title, text, com.ixrerix.utils.Constants.URL + relativeUri);
    }

    /** Shares a post of the sibling app's community feed. */
    public void shareBaoLiaoDetail(Activity activity, String title, String text, String relativeUri, String imageUrl) {
        share(activity, title, text, com.ixrerix.utils.Constants.URL + relativeUri);
    }

    /** The share sheet hands nothing back to the screen. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void share(Activity activity, String title, String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Title, text and link go on three lines, so a receiver that ignores EXTRA_SUBJECT still
        // gets the title.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + link);
        // The chooser lists every app that accepts text/plain under the title, and asks each time
        // instead of using a default.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
