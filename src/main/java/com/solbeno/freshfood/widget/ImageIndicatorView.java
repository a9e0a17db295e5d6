/*
 * Shows a banner of network pictures in a ViewPager, with a row of dots at the bottom center
 * marking the current page. setupLayoutByImageUrl builds one NetworkImageView page and one dot per
 * URL, loading pictures through RequestManager's ImageLoader, so RequestManager.init must have
 * run. Auto-play is set up with setBroadcastEnable, setBroadCastTimes and setBroadcastTimeIntevel,
 * then started by loop, which posts a self-repeating Runnable on a Handler. unInit removes that
 * Runnable; page changes from swipes or auto-play recolor the dots.
 */
package com.solbeno.freshfood.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.volley.manager.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of network pictures with dot indicators and auto-play.
 */
public class ImageIndicatorView extends FrameLayout {
    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    /**
     * The adapter returns these same views instead of creating new ones.
     */
    private List<View> mPages = new ArrayList<View>();
    private OnItemClickListener mOnItemClickListener;
    private boolean mBroadcastEnable;
    private int mBroadcastTimes;
    private long mStartMs;
    private long mIntervalMs;
    /**
     * Counts auto-play steps since the last loop call, which resets it.
     */
    private int mTicks;
    /**
     * Bound to the looper of the thread that constructs the view, so auto-play runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mBroadcast = new Runnable() {
        @Override
        public void run() {
            // Plays the given number of rounds through all pictures, then stops.
            if (mTicks++ < mBroadcastTimes * mPages.size()) {
                // The modulo wraps the last page back to 0; with 3 pages and 2 rounds, ticks 0 to
                // 5 advance six times, ending on page 0, and the seventh run stops the chain.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
                // Reposts itself; the chain ends only when the count runs out or unInit or loop
                // removes it.
                mHandler.postDelayed(this, mIntervalMs);
            }
        }
    };

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mIndicatorLayout, lp);
        // Recolors the dots on every selection, whether it came from a swipe, auto-play or show.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    private int dp(int value) {
        // Converts dp to pixels; at density 1.5, dp(8) is 12 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setupLayoutByImageUrl(List<String> urls, int defaultResId) {
        // Earlier pages and dots are dropped, so this can be called again with a new list.
        mPages.clear();
        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            final int position = i;
            NetworkImageView image = new NetworkImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setDefaultImageResId(defaultResId);
            // The same resource serves as placeholder while loading and as the picture when
            // loading fails.
            image.setErrorImageResId(defaultResId);
            image.setImageUrl(urls.get(i), RequestManager.getImageLoader());
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.OnItemClick(v, position);
                    }
                }
            });
            mPages.add(image);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = lp.rightMargin = dp(4);
            // Each dot is 8 dp square with 4 dp on each side, so dot centers are 16 dp apart.
            mIndicatorLayout.addView(new View(getContext()), lp);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view serves as its own key, which isViewFromObject compares by
                // identity.
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Highlights the first dot; with an empty list there are no dots to color.
        updateIndicator(0);
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white; the others are white with alpha 0x80, so they show
            // as half-transparent.
            dot.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            mIndicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    public void setBroadcastEnable(boolean enable) {
        mBroadcastEnable = enable;
    }

    public void setBroadCastTimes(int times) {
        mBroadcastTimes = times;
    }

    public void setBroadcastTimeIntevel(long startMs, long intervalMs) {
        mStartMs = startMs;
        mIntervalMs = intervalMs;
    }

    public void loop() {
        // Removes any pending run first, so calling loop repeatedly never starts two chains.
        mHandler.removeCallbacks(mBroadcast);
        mTicks = 0;
        // With one page or none nothing is posted; the start delay is read now, while the round
        // count and interval are read on every run.
        if (mBroadcastEnable && mPages.size() > 1) {
            mHandler.postDelayed(mBroadcast, mStartMs);
        }
    }

    public void show() {
        // Jumps without animation; auto-play keeps going from page 0.
        mViewPager.setCurrentItem(0, false);
        updateIndicator(0);
    }

    public void unInit() {
        // Removes the pending auto-play step so the handler stops moving this view's pages.
        mHandler.removeCallbacks(mBroadcast);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }
}
