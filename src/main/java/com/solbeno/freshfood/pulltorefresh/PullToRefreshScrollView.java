/*
 * Supplies a plain ScrollView as the refreshable view to PullToRefreshBase, and reports it ready
 * for a pull only while it is scrolled to the very top.
 */
package com.solbeno.freshfood.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// Any downward scroll offset, even one pixel, keeps the pull from starting.
		return getRefreshableView().getScrollY() == 0;
	}
}
