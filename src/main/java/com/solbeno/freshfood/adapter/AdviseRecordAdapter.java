/*
 * Shows a list of AdviseRecord entries as rows. Each row carries an order number, a state text, a
 * time, a question line and, once answered, a reply with its update time. getView inflates
 * list_item_advise_record only for new rows and caches its six TextViews in a ViewHolder kept as
 * the view's tag. On every call it refills them from the entry at the given position.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.tomain.AdviseRecord;

import java.util.ArrayList;
import java.util.List;

public class AdviseRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<AdviseRecord> data = new ArrayList<AdviseRecord>();

	public AdviseRecordAdapter() {
		super();
	}

	public AdviseRecordAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public AdviseRecordAdapter(Context context, List<AdviseRecord> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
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
		// The holder is created and looked up once per inflated row; later calls with a recycled
		// convertView reuse it through getTag instead of searching the layout again.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_advise_record,
					null);

			holder.TextOrderNum = (TextView) convertView
					.findViewById(R.id.TextOrderNum);
			holder.TextState = (TextView) convertView
					.findViewById(R.id.TextState);
			holder.TextTime = (TextView) convertView
					.findViewById(R.id.TextTime);
			holder.TextContent = (TextView) convertView
					.findViewById(R.id.TextContent);
			holder.TextReply = (TextView) convertView
					.findViewById(R.id.TextReply);
			holder.TextReplyTime = (TextView) convertView
					.findViewById(R.id.TextReplyTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.TextOrderNum.setText(data.get(position).TextOrderNum);
		holder.TextState.setText(data.get(position).TextState);
		holder.TextTime.setText(data.get(position).TextTime);
		// Content gets a "Q:" prefix and the reply an "A:" prefix, so content "late" shows as
		// "Q:late".
		holder.TextContent.setText("Q:" + data.get(position).TextContent);

		// The boolean state decides whether the reply lines show. Both branches set visibility
		// because a recycled row may have been showing a reply. When state is false only
		// visibility changes, so the earlier row's reply text stays inside the hidden views.
		if (data.get(position).state) {
			holder.TextReply.setVisibility(View.VISIBLE);
			holder.TextReplyTime.setVisibility(View.VISIBLE);
			holder.TextReply.setText("A:" + data.get(position).reply);
			holder.TextReplyTime.setText("("+ data.get(position).updateTime + ")");
		} else {
			holder.TextReply.setVisibility(View.GONE);
			holder.TextReplyTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	public final class ViewHolder {

		public TextView TextOrderNum;
		public TextView TextState;
		public TextView TextTime;
		public TextView TextContent;
		public TextView TextReply;
		public TextView TextReplyTime;
	}
}
