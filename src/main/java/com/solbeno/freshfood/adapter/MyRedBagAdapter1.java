/*
 * Builds the coupon rows for the order screen. After the base adapter builds or recycles a row, it
 * prefixes the par value with the yuan sign and shows the check image matching the item's state.
 * It also attaches a tap handler that reports the position to OrderSubmitActivity before toggling
 * the state and redrawing.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.activity.OrderSubmitActivity;
import com.solbeno.freshfood.tomain.MyRedBag;

import java.util.List;

/**
 * The coupon picker of the order screen. A tap lets OrderSubmitActivity.changeData apply or
 * remove the coupon by its current state, then flips that state, so the coupons with state true
 * are the ones counted in the total and sent.
 */
public class MyRedBagAdapter1 extends MyRedBagAdapter {

	public MyRedBagAdapter1(Context context, List<MyRedBag> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.TextParValue.setText("￥" + data.get(position).TextParValue);
		// The base getView never touches this image, so it is made visible on every bind.
		holder.state.setVisibility(View.VISIBLE);
		holder.state.setImageResource(data.get(position).state ? R.drawable.widget_checkbox_o
				: R.drawable.widget_checkbox_n);
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it first had.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// changeData reads the state before the tap, so it must run first.
				OrderSubmitActivity.mActivity.changeData(position);
				data.get(position).state = !data.get(position).state;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
