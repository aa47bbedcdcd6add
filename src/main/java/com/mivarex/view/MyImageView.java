package com.mivarex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for the cover thumbnails of the publish screens; it dims its picture while it is
 * pressed, as touch feedback.
 */
public class MyImageView extends ImageView {

    /**
     * Alpha 80 of 255 is about 31% black.
     */
    private static final int PRESSED_TINT = Color.argb(80, 0, 0, 0);

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Read before super changes the state, so the filter is set or cleared only on a real
        // transition. clearColorFilter also removes any filter set elsewhere.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed) {
            if (pressed) {
                // SRC_ATOP darkens only where the picture is opaque, so transparent areas stay
                // clear.
                setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
            } else {
                clearColorFilter();
            }
        }
    }
}
