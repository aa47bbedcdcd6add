package com.mivarex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast that stays up for a given number of seconds: {@code new CustomToast(ctx).show(text, 5)}.
 * A system toast lasts at most about 3.5 s, so longer durations re-show it until the time is up.
 */
public class CustomToast {

    /**
     * 3500 ms is about how long a LENGTH_LONG toast stays up, and it is used as the re-show
     * period.
     */
    private static final long LONG_MS = 3500L;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;
    private long mEndTime;
    private final Runnable mReshow = new Runnable() {
        @Override
        public void run() {
            // Re-showing stops once the end time has passed or cancel() has cleared the toast.
            if (mToast != null && System.currentTimeMillis() < mEndTime) {
                mToast.show();
                mHandler.postDelayed(this, LONG_MS);
            }
        }
    };

    public CustomToast(Context context) {
        // The application context keeps a pending re-show from holding on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Shows text for about the given number of seconds. */
    public void show(String text, int seconds) {
        // Cancelling first stops a re-show of the previous text that is still pending.
        cancel();
        // Values below 1 are treated as 1 s. For 5 s the toast is LONG, is re-shown at 3.5 s, and
        // that copy runs its full length, so it stays up about 7 s.
        long durationMs = Math.max(1, seconds) * 1000L;
        mToast = Toast.makeText(mContext, text,
                durationMs > 2000L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.show();
        mEndTime = System.currentTimeMillis() + durationMs;
        if (durationMs > LONG_MS) {
            mHandler.postDelayed(mReshow, LONG_MS);
        }
    }

    /** Hides the toast and stops re-showing it. */
    public void cancel() {
        mHandler.removeCallbacks(mReshow);
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
