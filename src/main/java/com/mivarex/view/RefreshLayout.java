package com.mivarex.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout with pull-up "load more" for the list (or grid) it holds: onLoad() is called
 * when the list is scrolled to its last item, or pulled up while the last item shows, and no load
 * is running. The caller ends the load with setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    /** Called when the list has been scrolled or pulled up to its end. */
    public interface OnLoadListener {
        void onLoad();
    }

    private final int mTouchSlop;
    private AbsListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    private float mYDown;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The list is looked up once, on the first layout that finds one, when the children exist.
        // This replaces any scroll listener set on the list before.
        if (mListView == null) {
            mListView = findList(this);
            if (mListView != null) {
                mListView.setOnScrollListener(this);
            }
        }
    }

    /**
     * Depth-first in child order: returns the first AbsListView found, or null if there is none.
     */
    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            AbsListView found = child instanceof AbsListView ? (AbsListView) child
                    : child instanceof ViewGroup ? findList((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mYDown = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mYDown - event.getRawY() >= mTouchSlop
                && isAtLastItem()) {
            loadData();
        }
        // The event always goes on to SwipeRefreshLayout and the list, so pull-down refresh and
        // scrolling work as before.
        return super.dispatchTouchEvent(event);
    }

    private boolean isAtLastItem() {
        // An empty list never counts as being at its end.
        return mListView != null && mListView.getCount() > 0
                && mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }

    private void loadData() {
        // isLoading is set before onLoad runs, so a second trigger during the call is ignored. If
        // setLoading(false) is never called, no later load starts.
        if (mOnLoadListener != null && !isLoading) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /** While loading, no further onLoad calls are made. */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs the first visible position above 0. A list whose items all fit on screen loads
        // only through the pull-up gesture.
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() > 0 && isAtLastItem()) {
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
