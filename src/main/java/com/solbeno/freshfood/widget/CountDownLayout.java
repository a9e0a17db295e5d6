/*
 * A view showing a countdown's hour, minute and second parts in three inflated text fields.
 * startCountDown sets the count and posts an immediate tick; handleMessage lowers it, redraws,
 * then reposts itself after 1000 ms; detaching cancels pending ticks.
 */
package com.solbeno.freshfood.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.freshfood.R;
import com.solbeno.util.TimeUtil;

public class CountDownLayout extends LinearLayout implements Handler.Callback {
    private Handler mHandler = null;
    /**
     * handleMessage lowers this by one per tick, so startCountDown(3) shows the parts of 2, 1 and
     * 0, then stops because the count is no longer positive.
     */
    private long leftTime = 0;

    TextView textViewHour;
    TextView textViewMinute;
    TextView textViewSecond;

    public CountDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.count_down_layout, this, true);
        textViewHour = (TextView)findViewById(R.id.textViewHour);
        textViewMinute = (TextView)findViewById(R.id.textViewMinute);
        textViewSecond = (TextView)findViewById(R.id.textViewSecond);

        mHandler = new Handler(this);
    }

    public void startCountDown(long remainTime) {
        leftTime = remainTime;

        // Dropping any pending tick first keeps repeated calls from running two decrement chains
        // at once.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the reposting chain so no tick touches the views after removal.
        mHandler.removeMessages(0);

        super.onDetachedFromWindow();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (leftTime > 0) {
            leftTime --;
            int hour = TimeUtil.getDiffHour(leftTime);
            int minute = TimeUtil.getDiffMinute(leftTime);
            int second = TimeUtil.getDiffSecond(leftTime);

            textViewHour.setText(String.valueOf(hour));
            textViewMinute.setText(String.valueOf(minute));
            textViewSecond.setText(String.valueOf(second));

            // Once all three parts are zero, the chain ends here.
            if (hour > 0 || minute > 0 || second > 0) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        return true;
    }
}
