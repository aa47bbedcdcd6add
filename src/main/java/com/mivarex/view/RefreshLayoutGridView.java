package com.mivarex.view;

import android.content.Context;
import android.util.AttributeSet;

/** RefreshLayout around a GridView, with its own listener type for the callers. */
public class RefreshLayoutGridView extends RefreshLayout {

    /** Called when the grid has been scrolled or pulled up to its end. */
    public interface OnLoadListener extends RefreshLayout.OnLoadListener {
    }

    /**
     * The nested OnLoadListener adds no methods, and setOnLoadListener accepts any
     * RefreshLayout.OnLoadListener.
     */
    public RefreshLayoutGridView(Context context) {
        super(context);
    }

    public RefreshLayoutGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
