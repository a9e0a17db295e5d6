/*
 * Binds recharge records to list_item_payment_record rows, reusing each row's three text views
 * through a ViewHolder kept as the row tag. Amount, time and content are copied as text from the
 * record at the row's position on every bind, so a recycled row never shows a previous record.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.tomain.PaymentRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists recharge records. The list is held by reference.
 */
public class PaymentRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor argument; getCount follows that list's size, so records added to
	 * it appear after notifyDataSetChanged.
	 */
	private List<PaymentRecord> data = new ArrayList<PaymentRecord>();

	public PaymentRecordAdapter(Context context, List<PaymentRecord> data) {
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
			// With a null parent, the row root's layout_ attributes are not applied.
			convertView = mInflater.inflate(R.layout.list_item_payment_record,
					null);

			holder.TextMoney = (TextView) convertView
					.findViewById(R.id.TextMoney);
			holder.TextTime = (TextView) convertView
					.findViewById(R.id.TextTime);
			holder.TextContent = (TextView) convertView
					.findViewById(R.id.TextContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The amount is shown exactly as stored in the record, with no currency sign added.
		holder.TextMoney.setText(data.get(position).TextMoney);
		holder.TextTime.setText(data.get(position).TextTime);
		holder.TextContent.setText(data.get(position).TextContent);

		return convertView;
	}

	public final class ViewHolder {

		public TextView TextMoney;
		public TextView TextTime;
		public TextView TextContent;

	}
}
