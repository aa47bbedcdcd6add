/*
 * Turns sizes from a 720-wide design into pixels for the current screen width and writes them into
 * a view's layout params, reusing the view's own params or plain WRAP_CONTENT ones. It also
 * converts dp to pixels and sets or clears the translucent status bar flag.
 */
package com.mivarex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/** Sizes given in units of a 720-pixel-wide design, scaled to the screen. */
public class SystemUtils {

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7 dp at
        // density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int scale(int designPx, Activity activity) {
        // Multiplying before dividing keeps precision under integer division: on a 1080-pixel
        // screen, 100 becomes 108000 / 720 = 150.
        return getScreenWidth(activity) * designPx / 720;
    }

    private static ViewGroup.LayoutParams params(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet in a layout has no params; the fallback is a plain
        // ViewGroup.LayoutParams, so parent-specific settings such as margins are absent.
        return params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void getAdaptationWH(int designPx, View view, Activity activity) {
        ViewGroup.LayoutParams params = params(view);
        params.width = scale(designPx, activity);
        // Height copies the scaled width, giving a square.
        params.height = params.width;
        view.setLayoutParams(params);
    }

    public static void getAdaptationWidth(int designPx, View view, Activity activity) {
        ViewGroup.LayoutParams params = params(view);
        params.width = scale(designPx, activity);
        view.setLayoutParams(params);
    }

    public static void getAdaptationHeight(int designPx, View view, Activity activity) {
        ViewGroup.LayoutParams params = params(view);
        params.height = scale(designPx, activity);
        view.setLayoutParams(params);
    }

    public static void setTranslucentStatus(boolean on, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // Bitwise or and and-not change just this flag and keep the window's other flags;
            // setAttributes then applies them.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }
}
