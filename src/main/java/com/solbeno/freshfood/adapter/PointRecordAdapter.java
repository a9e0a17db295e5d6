/*
 * Binds point records to list_item_point_record rows. For each position, it copies the points,
 * time, content and related order id as text from the record. A ViewHolder kept as the row tag
 * saves the four view lookups when a row is recycled. The adapter keeps the caller's list rather
 * than a copy, so that list's size drives getCount.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.tomain.PointRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists point records. The list is held by reference.
 */
public class PointRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PointRecord> data = new ArrayList<PointRecord>();

	public PointRecordAdapter(Context context, List<PointRecord> data) {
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
			convertView = mInflater.inflate(R.layout.list_item_point_record,
					null);

			holder.TextPoint = (TextView) convertView
					.findViewById(R.id.TextPoint);
			holder.TextTime = (TextView) convertView
					.findViewById(R.id.TextTime);
			holder.TextContent = (TextView) convertView
					.findViewById(R.id.TextContent);
			holder.orderid = (TextView) convertView
					.findViewById(R.id.orderid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All four texts are set on each bind, which keeps a recycled row from showing the
		// previous record's points or order id.
		holder.TextPoint.setText(data.get(position).TextPoint);
		holder.TextTime.setText(data.get(position).TextTime);
		holder.TextContent.setText(data.get(position).TextContent);
		// orderid is shown as given; an empty value leaves the view blank.
		holder.orderid.setText(data.get(position).orderid);

		return convertView;
	}

	public final class ViewHolder {

		public TextView TextPoint;
		public TextView TextTime;
		public TextView TextContent;
		public TextView orderid;

	}
}
