package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (the served package's classes fail bytecode verification under
 * Robolectric): sends no statistics; the calls only let the screens run.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
