/*
 * Vertical layout that stacks a header above a subclass-built content view and watches touches
 * itself. At ACTION_DOWN it records the y position and asks the subclass whether a pull may start.
 * At ACTION_UP, a downward move of more than 50 dp starts a refresh. The header then stays visible
 * and further refreshes are blocked until the owner calls onRefreshComplete.
 */
package com.solbeno.freshfood.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbeno.freshfood.view.PullToRefreshView;

/**
 * Header plus a refreshable view; children declared in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private PullToRefreshView.HeaderView mHeaderView;
	private T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mReadyAtDown;
	private float mDownY;
	private int mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50 dp in pixels; for example, density 2 gives 100.
		mPullDistance = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new PullToRefreshView.HeaderView(context, "正在刷新...");
		// Calls super.addView directly, because the overridden addView redirects children into the
		// refreshable view.
		super.addView(mHeaderView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		T view = createRefreshableView(context);
		super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Set only after both children are added; from here on, children inflated from XML land
		// inside this view.
		mRefreshableView = view;
	}

	protected abstract T createRefreshableView(Context context);

	/** True when a pull-down should start a refresh. */
	protected abstract boolean isReadyForPull();

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Readiness is read only at the start of the gesture, so content that becomes ready
			// mid-drag does not start a refresh.
			mReadyAtDown = isReadyForPull();
			break;
		case MotionEvent.ACTION_UP:
			// For example, at density 2, down at y 100 and up at y 250 is a 150 px pull, above the
			// 100 px limit, so onRefresh runs; an upward or shorter move does nothing.
			if (!mRefreshing && mReadyAtDown && ev.getY() - mDownY > mPullDistance
					&& mOnRefreshListener != null) {
				mRefreshing = true;
				mHeaderView.setVisibility(VISIBLE);
				mOnRefreshListener.onRefresh(this);
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		// Children get every event first, and returning true keeps this view receiving the rest of
		// each gesture.
		return true;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	protected T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}
}
