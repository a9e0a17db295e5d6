/*
 * Binds the lines of one order to list_item_order_view rows, reusing each row's views through a
 * ViewHolder tag. Each bind formats count, estimated and actual weight, frozen money, amount and
 * time from the OrderView at that position. It then decides whether the cancel button shows and
 * loads the line's picture through VolleyHelper. A cancel tap passes the line id and position to
 * OrderViewActivity.cancelLine.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.activity.OrderViewActivity;
import com.solbeno.freshfood.tomain.OrderView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lines of one order. A line of an order still in process ("0") that is not yet
 * cancelled (the server's isCancel false) shows a cancel button.
 */
public class OrderViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is read directly, not copied, so removals or edits to it appear after
	 * notifyDataSetChanged.
	 */
	private List<OrderView> data = new ArrayList<OrderView>();

	public OrderViewAdapter(Context context, List<OrderView> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_order_view,
					null);

			holder.ImgOrder = (NetworkImageView) convertView
					.findViewById(R.id.ImgOrder);
			holder.textName = (TextView) convertView
					.findViewById(R.id.textName);
			holder.count = (TextView) convertView
					.findViewById(R.id.count);
			holder.textEstimatWeight = (TextView) convertView
					.findViewById(R.id.textEstimatWeight);
			holder.textWeight = (TextView) convertView
					.findViewById(R.id.textWeight);
			holder.TextFreezeMoney = (TextView) convertView
					.findViewById(R.id.TextFreezeMoney);
			holder.TextMoney = (TextView) convertView
					.findViewById(R.id.TextMoney);
			holder.textTime = (TextView) convertView
					.findViewById(R.id.textTime);
			holder.btnCancel = (TextView) convertView
					.findViewById(R.id.btnCancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderView line = data.get(position);
		holder.textName.setText(line.textName);
		// A count of 3 shows as "x3".
		holder.count.setText("x" + line.count);
		// The prefixes mean estimated (预估) and actual (实际), and the unit follows the number. For
		// example, weight "500" with unit "g" gives "预估500g".
		holder.textEstimatWeight.setText("预估" + line.textEstimatWeight + line.unit);
		holder.textWeight.setText("实际" + line.textWeight + line.unit);
		// Only the frozen amount gets the yuan suffix 元; TextMoney is shown as stored.
		holder.TextFreezeMoney.setText(line.TextFreezeMoney + "元");
		holder.TextMoney.setText(line.TextMoney);
		holder.textTime.setText(line.textTime);
		// Both branches set visibility because a recycled row keeps the previous line's setting.
		// For example, state "1", or state "0" with cancelled true, hides the button.
		if (!line.cancelled && "0".equals(line.state)) {
			holder.btnCancel.setVisibility(View.VISIBLE);
		} else {
			holder.btnCancel.setVisibility(View.GONE);
		}
		// The listener is rebuilt on each bind, so the position is the row's current one, and the
		// id is read from the list at tap time.
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderViewActivity.mActivity.cancelLine(data.get(position).id, position);
			}
		});
		// The picture request runs on every bind, so a recycled row gets this line's picture.
		VolleyHelper.loadImageByNetworkImageView(line.ImgOrder, holder.ImgOrder,
				R.drawable.default_time_limit);

		return convertView;
	}

	public final class ViewHolder {

		public NetworkImageView ImgOrder;
		public TextView textName;
		public TextView count;
		public TextView textEstimatWeight;
		public TextView textWeight;
		public TextView TextFreezeMoney;
		public TextView TextMoney;
		public TextView textTime;
		public TextView btnCancel;
	}

}
