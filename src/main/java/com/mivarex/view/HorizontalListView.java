/*
 * Keeps a horizontal scroll offset in pixels and applies it by placing the children, not by
 * scrolling the View. Measuring rebuilds one child per adapter item whenever the data-changed flag
 * is set. Layout places the children side by side, shifted left by the offset, and works out the
 * largest offset. A GestureDetector turns touches into drags, flings and taps:
 * onInterceptTouchEvent feeds it the down event and takes over once the finger moves sideways, and
 * onTouchEvent feeds it the rest.
 */
package com.mivarex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A small horizontally scrolling list: an AdapterView that lays out every item of its adapter in
 * one row and scrolls them sideways (drag and fling). Meant for short lists such as the cover
 * thumbnails of the publish screens. Item clicks go to the item's own listeners, or to the
 * OnItemClickListener when the item does not handle the tap itself.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Pixels the row is scrolled left, kept between 0 and mMaxScroll by clampOffset.
     */
    private int mScrollOffset;
    /**
     * Total child width minus the visible width, set in onLayout; it is 0 when every item fits.
     */
    private int mMaxScroll;
    /**
     * Starts true so the first measure builds the children.
     */
    private boolean mDataChanged = true;
    private Scroller mScroller;
    private GestureDetector mGesture;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * True when onInterceptTouchEvent already gave the current down event to the detector, so
     * onTouchEvent does not feed it twice.
     */
    private boolean mDownFed;
    private final Rect mHitRect = new Rect();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // Unlike onChanged, invalidated data starts again from the left edge.
            mScrollOffset = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (!mScroller.isFinished()) {
                    // A touch stops a running fling where it is. Returning true lets the detector
                    // go on to report scrolls and taps.
                    mScroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the content left.
                scrollByOffset((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a rightward fling must lower the offset. The
                // Scroller bounds the result to 0..mMaxScroll, and computeScroll applies it frame
                // by frame.
                mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This runs only for taps no child consumed. Hit rects are in this view's
                // coordinates, like the event's x and y.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mHitRect);
                    if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
                        int position = i;
                        long id = mAdapter != null ? mAdapter.getItemId(position) : position;
                        performItemClick(child, position, id);
                        return true;
                    }
                }
                return false;
            }
        });
        // Without a double-tap listener, every tap, including a quick second one, reaches
        // onSingleTapUp.
        mGesture.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollOffset = 0;
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the given item is at the left edge (as far as possible). */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft already includes paddingLeft minus the offset, so this gives the item's
            // place in the row. For example, padding 10, offset 30 and left 170 give 190, which is
            // then clamped.
            mScrollOffset = getChildAt(position).getLeft() + mScrollOffset - getPaddingLeft();
            clampOffset();
            requestLayout();
        }
    }

    /**
     * Offers each previous child back to the adapter as the convert view for the same index. Null
     * views are skipped.
     */
    private void rebuildChildren() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convert = i < old.length ? old[i] : null;
            View child = mAdapter.getView(i, convert, this);
            if (child == null) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
            mDataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int childHeightSpec;
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding),
                    MeasureSpec.AT_MOST);
        }
        int maxChildHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Widths that are not fixed are measured UNSPECIFIED, so each item takes its natural
            // width and the row may be wider than the view.
            int widthSpec = lp != null && lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = childHeightSpec;
            if (lp != null && lp.height > 0) {
                // MATCH_PARENT fills the padded height only when this view's own height is exact.
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    && heightMode == MeasureSpec.EXACTLY) {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding),
                        MeasureSpec.EXACTLY);
            }
            child.measure(widthSpec, heightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // For example, a child 120 tall with padding 8 and 8 gives 136, which is cut to 100
            // under AT_MOST 100.
            height = maxChildHeight + verticalPadding;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The data changed after the last measure, so the children are rebuilt and measured at the
        // current size before they are placed.
        if (mDataChanged) {
            rebuildChildren();
            mDataChanged = false;
            int w = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int h = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            onMeasure(w, h);
        }
        int totalWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        int visibleWidth = (right - left) - getPaddingLeft() - getPaddingRight();
        // For example, five items of 100 in a 300-pixel content width give a maximum offset of
        // 200.
        mMaxScroll = Math.max(0, totalWidth - visibleWidth);
        // Keeps the offset valid after the data or the width shrinks.
        clampOffset();
        int x = getPaddingLeft() - mScrollOffset;
        int y = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            child.layout(x, y, x + cw, y + ch);
            x += cw;
        }
    }

    private void clampOffset() {
        if (mScrollOffset > mMaxScroll) {
            mScrollOffset = mMaxScroll;
        }
        if (mScrollOffset < 0) {
            mScrollOffset = 0;
        }
    }

    private void scrollByOffset(int dx) {
        // Shifts the children by the change instead of laying them out again. For example, an
        // offset going from 40 to 60 moves every child by -20; at a limit the change is 0 and
        // nothing is redrawn.
        int old = mScrollOffset;
        mScrollOffset += dx;
        clampOffset();
        int delta = old - mScrollOffset;
        if (delta != 0) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).offsetLeftAndRight(delta);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Passing the difference lets scrollByOffset clamp and shift exactly as for a drag.
            scrollByOffset(mScroller.getCurrX() - mScrollOffset);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // The detector needs the down event to measure later moves, and a child that takes
                // the down keeps it from onTouchEvent.
                mGesture.onTouchEvent(ev);
                mDownFed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Takes the gesture once the finger passes the touch slop and moves more sideways
                // than vertically. The parent, such as a vertical ScrollView, is then told not to
                // intercept.
                if (!mDragging && dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        // Once this is true, later events go to onTouchEvent and the touched child receives a
        // cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean handled;
        // A down event reaches this point only when no child took it, so onInterceptTouchEvent has
        // usually fed it already.
        if (action == MotionEvent.ACTION_DOWN && mDownFed) {
            // already given to the gesture detector by onInterceptTouchEvent
            handled = true;
        } else {
            handled = mGesture.onTouchEvent(event);
        }
        mDownFed = false;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return handled || super.onTouchEvent(event);
    }
}
