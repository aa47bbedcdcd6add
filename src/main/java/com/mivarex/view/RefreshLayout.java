package com.mivarex.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * SwipeRefreshLayout with pull-up "load more" for the ListView it contains.
 *
 * The ListView is the first ListView found among its descendants (searched depth first) when the
 * layout is laid out. {@link OnLoadListener#onLoad()} is called when the list reaches its last item
 * (by scrolling, or by a pull-up gesture while the last item is shown) and no load is running.
 * Calling onLoad marks the layout as loading; the caller ends it with {@code setLoading(false)}.
 * Without a ListView child the layout behaves like a plain SwipeRefreshLayout.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    /** Called when the list has been scrolled or pulled up to its end. */
    public interface OnLoadListener {
        void onLoad();
    }

    private final int mTouchSlop;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    /** Whether the last item was already shown at the previous scroll callback. */
    private boolean mWasAtBottom = false;
    private float mYDown;
    private float mLastY;
    private boolean mTracking = false;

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
        if (mListView == null || mListView.getParent() == null) {
            findListView();
        }
    }

    private void findListView() {
        ListView found = findFirstListView(this);
        if (found != null && found != mListView) {
            mListView = found;
            mListView.setOnScrollListener(this);
        }
    }

    private static ListView findFirstListView(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
        }
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                ListView found = findFirstListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list this layout watches, or null when it has none (yet). */
    public ListView getListView() {
        return mListView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
            return mListView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = event.getRawY();
                mLastY = mYDown;
                mTracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = event.getRawY();
                if (mTracking && isPullUp() && isAtLastItem()) {
                    loadData();
                }
                mTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isPullUp() {
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /** True when the list has items and its last item is on screen. */
    private boolean isAtLastItem() {
        if (mListView == null) {
            return false;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int count = mListView.getCount();
        if (count <= 0 || mListView.getChildCount() == 0) {
            return false;
        }
        return mListView.getLastVisiblePosition() == count - 1;
    }

    /** True when the list content is taller than the list, i.e. reaching the end took a scroll. */
    private boolean hasScrolledContent() {
        return mListView != null
                && (mListView.getFirstVisiblePosition() > 0 || mListView.canScrollVertically(-1));
    }

    private void loadData() {
        if (mOnLoadListener != null && !isLoading) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /** Sets the loading state; while loading, no further onLoad calls are made. */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (!loading) {
            mYDown = 0;
            mLastY = 0;
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atBottom = isAtLastItem();
        if (atBottom && !mWasAtBottom && hasScrolledContent()) {
            loadData();
        }
        mWasAtBottom = atBottom;
    }
}
