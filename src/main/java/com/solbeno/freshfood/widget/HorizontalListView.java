/*
 * Builds a view for every adapter item whenever the data changes, lays them out in one
 * left-to-right row and scrolls that row horizontally. Adapter changes set mDataChanged and
 * request a layout; onMeasure then rebuilds and measures the children, and onLayout places them
 * and works out the largest scroll offset. A GestureDetector turns drags into scrollTo calls and
 * flings into a Scroller run stepped by computeScroll, and every path is clamped to 0..mMaxScrollX
 * by scrollTo.
 */
package com.solbeno.freshfood.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays out all of its adapter's views in one row and scrolls them horizontally.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Set by setAdapter and the observer, cleared in onMeasure once the children are rebuilt.
     */
    private boolean mDataChanged;
    /**
     * Becomes true once a drag starts in the current gesture, which makes onInterceptTouchEvent
     * take the touch from the child under the finger.
     */
    private boolean mScrolling;
    /**
     * Largest scroll offset, worked out in onLayout from the total width of the children.
     */
    private int mMaxScrollX;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling; returning true lets the detector follow the
                // rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mScrolling = true;
                // The detector's dx is positive when the finger moves left, which moves the
                // content left by raising scrollX.
                scrollTo((int) (getScrollX() + dx), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is negated because a leftward fling (negative vx) must raise scrollX;
                // the fling is bounded to 0..mMaxScrollX, and invalidate starts the computeScroll
                // steps.
                mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, mMaxScrollX, 0, 0);
                invalidate();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDataChanged) {
            mDataChanged = false;
            // Every data change throws away all children and asks the adapter for fresh views,
            // with no view reuse.
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                final int position = i;
                View child = mAdapter.getView(i, null, this);
                // Replaces any click listener the adapter set on the view; the captured position
                // is reported through the AdapterView item click.
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(v, position, mAdapter.getItemId(position));
                    }
                });
                LayoutParams lp = child.getLayoutParams();
                // Views without layout params get wrap_content width and match_parent height;
                // addViewInLayout adds them without asking for another layout while measuring.
                addViewInLayout(child, -1, lp != null ? lp
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        // Children are measured with an unlimited width so each keeps its natural width; their
        // height comes from this view's height spec minus vertical padding.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(getChildMeasureSpec(unspecified, 0, child.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                            child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An exact height is kept as super measured it; otherwise the height is the tallest child
        // plus padding, e.g. children of 80 and 120 with 10 px padding top and bottom give 140.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), height + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Three 150 px children in a 300 px view with no padding give 450 - 300 = 150; a row
        // narrower than the view gives 0.
        mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        // Clamps the current offset again, since the row may have become shorter.
        scrollTo(getScrollX(), 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll passes through here, so x always stays within 0..mMaxScrollX and y stays 0.
        super.scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
    }

    @Override
    public void computeScroll() {
        // Each frame takes the Scroller's next position; postInvalidate asks for another frame
        // until the fling ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The drag flag is reset at the start of each gesture; the detector also sees
        // intercepted-phase events, so a drag that starts over a child is noticed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mScrolling = false;
        }
        mGesture.onTouchEvent(ev);
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mGesture.onTouchEvent(ev);
        // Consumes every event so the detector receives the whole gesture.
        return true;
    }
}
