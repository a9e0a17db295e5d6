/*
 * Adds a hidden progress header as row 0 of the list. A touch that starts while row 0 is on screen
 * and ends more than the pull distance lower calls onRefresh once and shows the header. Further
 * pulls are ignored until onRefreshComplete hides it again.
 */
package com.solbeno.freshfood.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 第 0 行是下拉刷新的头部，数据行的位置从 1 开始
 */
public class PullToRefreshListView extends ListView {

	private PullToRefreshView.HeaderView mHeaderView;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mTopAtDown;
	private float mDownY;
	private int mPullDistance;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels; at density 2 the finger must travel more than 100 px.
		mPullDistance = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new PullToRefreshView.HeaderView(context, "正在刷新...");
		// 隐藏的内容放在容器里，行高才会变为 0
		FrameLayout header = new FrameLayout(context);
		header.addView(mHeaderView);
		// The header row is not selectable, so taps on it are not reported as item clicks.
		addHeaderView(header, null, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// The check is made only at touch down; any visible part of row 0 counts as being at
			// the top.
			mTopAtDown = getFirstVisiblePosition() == 0;
			break;
		case MotionEvent.ACTION_UP:
			// Only the straight distance between down and up is measured; moves in between don't
			// matter.
			if (!mRefreshing && mTopAtDown && ev.getY() - mDownY > mPullDistance
					&& mOnRefreshListener != null) {
				mRefreshing = true;
				mHeaderView.setVisibility(VISIBLE);
				mOnRefreshListener.onRefresh();
			}
			break;
		}
		// Every event still reaches the ListView, so normal scrolling goes on during the pull.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Must be called after each refresh, or no further pull will fire.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
