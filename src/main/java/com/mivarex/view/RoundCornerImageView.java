/*
 * Clips everything the image view draws to a rounded rectangle over its full bounds. The corner
 * radius is set once at construction from the display density. onDraw rebuilds the clip path from
 * the current size on every draw and restores the canvas afterwards.
 */
package com.mivarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners (6dp by default).
 */
public class RoundCornerImageView extends ImageView {

    private static final float DEFAULT_RADIUS_DP = 6f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundCornerImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Converts dp to pixels, so a density of 2.0 gives a 12px radius. No other code in this
        // class changes the radius.
        mRadius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // An unsized view or a zero radius draws plainly, without building a clip.
        if (w <= 0 || h <= 0 || mRadius <= 0f) {
            super.onDraw(canvas);
            return;
        }
        // Restoring to this saved count afterwards keeps the clip from affecting anything drawn
        // later on the same canvas.
        int save = canvas.save();
        mRect.set(0, 0, w, h);
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
