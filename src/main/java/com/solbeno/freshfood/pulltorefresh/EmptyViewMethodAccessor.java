/*
 * Two ways to set an empty view: an internal one and a public one.
 */
package com.solbeno.freshfood.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
