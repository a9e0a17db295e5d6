/*
 * Setters that a pull-to-refresh loading layout offers for its pull, release, refreshing and
 * last-updated labels, its loading drawable and its text typeface.
 */
package com.solbeno.freshfood.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define the Loading Layout Interface
 *
 */
public interface ILoadingLayout {
	
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setTextTypeface(Typeface tf);
	
}
