/*
 * Wraps an AdapterView declared as its child in XML, adding a hidden header above it and a hidden
 * footer below it. A touch that begins with the list at its top and ends more than 50 dp lower
 * starts a header refresh; one that begins at the bottom and ends 50 dp higher starts a footer
 * load. The single mBusy flag is shared, so only one of the two can run at a time, and it is
 * cleared by the matching finish call. Each listener receives this view so it can call that finish
 * method.
 */
package com.solbeno.freshfood.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载：包裹一个 ListView 或 GridView
 */
public class PullToRefreshView extends LinearLayout {

	private HeaderView mHeaderView;
	private FooterView mFooterView;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;
	private boolean mLoadMoreEnable = true;
	private boolean mBusy;
	private boolean mTopAtDown;
	private boolean mBottomAtDown;
	private float mDownY;
	private int mPullDistance;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50 dp in pixels; at density 3 this is 150 px.
		mPullDistance = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new HeaderView(context, "正在刷新...");
		mFooterView = new FooterView(context, "正在加载...");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several AdapterView children exist, the last one found is used.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) child;
				// 列表占满中间，页眉页脚在两端
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
			}
		}
		// Header and footer are added after the scan, so they are never taken for the list; the
		// header goes to index 0 to sit on top.
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mTopAtDown = isAtTop();
			mBottomAtDown = isAtBottom();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			// Downward travel can only trigger the header and upward travel only the footer, so a
			// short list that is at top and bottom at once still picks one by the sign of dy.
			if (!mBusy && mTopAtDown && dy > mPullDistance && mOnHeaderRefreshListener != null) {
				mBusy = true;
				mHeaderView.setVisibility(VISIBLE);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (!mBusy && mLoadMoreEnable && mBottomAtDown && dy < -mPullDistance
					&& mOnFooterLoadListener != null) {
				mBusy = true;
				mFooterView.setVisibility(VISIBLE);
				mOnFooterLoadListener.onFooterLoad(this);
			}
			break;
		}
		// Returns true for every event, so this view claims the whole gesture even where no child
		// handled it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private boolean isAtTop() {
		// With no list or no rows both edges count as reached, so either pull can fire.
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		// At the top means row 0 is shown and its top is not above the list's top padding.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean isAtBottom() {
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// At the bottom means the last adapter item is shown and its bottom lies within the padded
		// height.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	/**
	 * Both finish methods clear the same flag; a new pull of either kind waits for this call.
	 */
	public void onHeaderRefreshFinish() {
		mHeaderView.setVisibility(GONE);
		mBusy = false;
	}

	public void onFooterLoadFinish() {
		mFooterView.setVisibility(GONE);
		mBusy = false;
	}

	/**
	 * Turns off footer loads only; header refresh is unaffected.
	 */
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	public FooterView getFooterView() {
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(PullToRefreshView view);
	}

	/** 进度圈加一行文字，空闲时隐藏 */
	public static class HeaderView extends LinearLayout {

		/**
		 * Its indeterminate drawable can be replaced through setHeaderProgressBarDrawable.
		 */
		private ProgressBar mProgressBar;

		public HeaderView(Context context, String text) {
			super(context);
			setGravity(Gravity.CENTER);
			// 10 dp of padding on each side; the progress bar below is 30 dp square.
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			// Starts hidden; the pull handling above shows it and the finish methods hide it.
			setVisibility(GONE);
			mProgressBar = new ProgressBar(context);
			addView(mProgressBar, new LayoutParams(3 * pad, 3 * pad));
			TextView textView = new TextView(context);
			textView.setText(text);
			textView.setPadding(pad, 0, 0, 0);
			addView(textView);
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			mProgressBar.setIndeterminateDrawable(drawable);
		}
	}

	/**
	 * Same layout as the header; its drawable setter forwards to the header's.
	 */
	public static class FooterView extends HeaderView {

		public FooterView(Context context, String text) {
			super(context, text);
		}

		public void setFooterProgressBarDrawable(Drawable drawable) {
			setHeaderProgressBarDrawable(drawable);
		}
	}
}
