/*
 * Runs a countdown: each handler tick, a second apart, decrements leftTime, shows it through
 * TimeUtil.formatDiffDate and schedules the next tick, until it reaches zero and shows the end
 * text. Attaching restarts the ticks and detaching cancels them.
 */
package com.solbeno.freshfood.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solbeno.util.TimeUtil;

public class TearDownTextView extends TextView {
	public final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String date = null;
				// Starting at 3 shows 2, 1 and 0 on successive ticks, then the end text on the
				// fourth tick.
				if (leftTime > 0) {
					leftTime--;
					date = TimeUtil.formatDiffDate(leftTime);
					setText("剩余 " + date);
					Message message = Message.obtain();
					message.what = 0;
					mHandler.sendMessageDelayed(message, 1000);
				} else {
					setText("抢购结束");
				}
				break;
			}
		};
	};
	public long leftTime = 0;

	public TearDownTextView(Context context) {
		super(context);
	}

	public TearDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TearDownTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startTearDown(long leftTime) {
		this.leftTime = leftTime;
		Message message = Message.obtain();
		message.what = 0;
		// Clearing pending ticks keeps one chain running, so repeated calls don't speed up the
		// countdown.
		mHandler.removeMessages(0);
		mHandler.sendMessageDelayed(message, 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the ticks stopped at detach.
		startTearDown(leftTime);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

}
