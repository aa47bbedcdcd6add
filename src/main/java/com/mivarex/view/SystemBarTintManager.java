package com.mivarex.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Tints the status bar area of an activity whose status bar is translucent: when enabled, a
 * status-bar-high coloured View is laid over the top of the window's decor view.
 */
public class SystemBarTintManager {

    /** The default tint colour (semi-transparent black). */
    public static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final Activity mActivity;
    private final int mStatusBarHeight;
    private boolean mStatusBarTintEnabled;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
        mStatusBarHeight = getStatusBarHeight(activity);
    }

    /** Shows (true) or hides (false) the tint view; the view is added the first time. */
    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        if (enabled) {
            View view = ensureTintView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(View.GONE);
        }
    }

    public boolean isStatusBarTintEnabled() {
        return mStatusBarTintEnabled;
    }

    /** Tints the status bar with a colour value (ARGB). */
    public void setStatusBarTintColor(int color) {
        View view = ensureTintView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** Tints the status bar with a colour or drawable resource. */
    public void setStatusBarTintResource(int res) {
        View view = ensureTintView();
        if (view != null) {
            view.setBackgroundResource(res);
        }
    }

    /** Tints the status bar with a drawable. */
    @SuppressWarnings("deprecation")
    public void setStatusBarTintDrawable(Drawable drawable) {
        View view = ensureTintView();
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    /** Sets the alpha of the tint view. */
    public void setStatusBarAlpha(float alpha) {
        View view = ensureTintView();
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /** Height of the tinted area in pixels. */
    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    /** The tint view, or null before it is created or if the window has no decor view. */
    public View getStatusBarTintView() {
        return mStatusBarTintView;
    }

    private View ensureTintView() {
        if (mStatusBarTintView != null) {
            return mStatusBarTintView;
        }
        if (mActivity == null) {
            return null;
        }
        Window window = mActivity.getWindow();
        if (window == null) {
            return null;
        }
        View decor = window.getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return null;
        }
        View view = new View(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        view.setBackgroundColor(DEFAULT_TINT_COLOR);
        view.setVisibility(mStatusBarTintEnabled ? View.VISIBLE : View.GONE);
        ((ViewGroup) decor).addView(view);
        mStatusBarTintView = view;
        return view;
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int height = 0;
        try {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                height = res.getDimensionPixelSize(id);
            }
        } catch (Resources.NotFoundException e) {
            height = 0;
        }
        if (height <= 0) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    res.getDisplayMetrics());
        }
        return height;
    }
}
