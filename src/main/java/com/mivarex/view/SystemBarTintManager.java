package com.mivarex.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar area of an activity whose status bar is translucent: a status-bar-high
 * coloured View laid over the top of the window's decor view.
 */
public class SystemBarTintManager {

    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24dp when the platform dimension is missing, for example 72px at density
        // 3.
        int height = id > 0 ? res.getDimensionPixelSize(id) : (int) (24 * res.getDisplayMetrics().density);
        // Gravity TOP applies because the decor view lays out its children as a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        mStatusBarTintView = new View(activity);
        mStatusBarTintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true). Added last, so it draws over the top of the
        // content.
        mStatusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Tints the status bar with a colour or drawable resource. */
    public void setStatusBarTintResource(int res) {
        mStatusBarTintView.setBackgroundResource(res);
    }
}
