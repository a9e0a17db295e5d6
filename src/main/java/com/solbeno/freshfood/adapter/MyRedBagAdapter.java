/*
 * Binds a list of MyRedBag coupons to list_item_red_bag rows. Each row's views are cached in a
 * ViewHolder stored as the row tag, so a recycled row skips findViewById. On every bind the six
 * text fields are copied from the item at that position, while the state image is looked up but
 * never set. MyRedBagAdapter1 builds on this getView and reads the protected list.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.tomain.MyRedBag;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists my coupons. The list is held by reference. The row's check image stays hidden here.
 */
public class MyRedBagAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Protected so MyRedBagAdapter1 can read and flip items. The empty initial list is replaced by
	 * the constructor argument, so items the caller changes show after notifyDataSetChanged.
	 */
	protected List<MyRedBag> data = new ArrayList<MyRedBag>();

	public MyRedBagAdapter(Context context, List<MyRedBag> data) {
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
			// With a null parent, the layout root's own layout_ attributes are not applied.
			convertView = mInflater.inflate(R.layout.list_item_red_bag,
					null);

			holder.TextRedBagNum = (TextView) convertView
					.findViewById(R.id.TextRedBagNum);
			holder.TextName = (TextView) convertView
					.findViewById(R.id.TextName);
			holder.TextParValue = (TextView) convertView
					.findViewById(R.id.TextParValue);
			holder.TextContent = (TextView) convertView
					.findViewById(R.id.TextContent);
			holder.TextTime = (TextView) convertView
					.findViewById(R.id.TextTime);
			holder.TextUseTime = (TextView) convertView
					.findViewById(R.id.TextUseTime);
			holder.state = (ImageView) convertView
					.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Texts are rebound on every call, new row or recycled, because a recycled row still shows
		// the previous item's values.
		holder.TextRedBagNum.setText(data.get(position).TextRedBagNum);
		holder.TextName.setText(data.get(position).TextName);
		holder.TextParValue.setText(data.get(position).TextParValue);
		holder.TextContent.setText(data.get(position).TextContent);
		holder.TextTime.setText(data.get(position).TextTime);
		holder.TextUseTime.setText(data.get(position).TextUseTime);

		return convertView;
	}

	public final class ViewHolder {

		public TextView TextRedBagNum;
		public TextView TextName;
		public TextView TextParValue;
		public TextView TextContent;
		public TextView TextTime;
		public TextView TextUseTime;
		public ImageView state;

	}
}
