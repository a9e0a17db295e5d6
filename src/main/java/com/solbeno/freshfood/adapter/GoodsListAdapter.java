/*
 * Displays goods as rows. Each row has a network image, name, price, weight, two tag labels and a
 * presale label, all taken from the GoodsList entry at the row's position. getView inflates
 * list_item_goods_view only when no recycled row is given and caches its views in a ViewHolder set
 * as the tag. On every call it rebinds all text and visibility, so a reused row carries nothing
 * over from its earlier entry.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.tomain.GoodsList;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<GoodsList> data = new ArrayList<GoodsList>();

	public GoodsListAdapter() {
		super();
	}

	public GoodsListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public GoodsListAdapter(Context context, List<GoodsList> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	public void setData() {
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
		// A row is inflated and its views looked up only when convertView is null; otherwise the
		// cached holder is taken back from the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.list_item_goods_view, null);

			holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);

			holder.imgActigood1 = (NetworkImageView) convertView
					.findViewById(R.id.imgActigood1);
			holder.textActgoodsName1 = (TextView) convertView
					.findViewById(R.id.textActgoodsName1);
			holder.textPrice1 = (TextView) convertView
					.findViewById(R.id.textPrice1);
			holder.textweight1 = (TextView) convertView
					.findViewById(R.id.textweight1);
			holder.TextRedTag1 = (TextView) convertView
					.findViewById(R.id.TextRedTag1);
			holder.TextDarkTag1 = (TextView) convertView
					.findViewById(R.id.TextDarkTag1);
			holder.textViewPresale = (TextView) convertView
					.findViewById(R.id.textViewPresale);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Name, price and weight are shown exactly as stored, with no currency sign or unit added
		// here.
		holder.textActgoodsName1.setText(data.get(position).textActgoodsName1);
		holder.textPrice1.setText(data.get(position).textPrice1);
		holder.textweight1.setText(data.get(position).textweight1);
		// Each tag label shows only when its field is the string "1". Null or any other value
		// hides it with GONE, which also collapses its space.
		if("1".equals(data.get(position).TextRedTag1))
			holder.TextRedTag1.setVisibility(View.VISIBLE);
		else
			holder.TextRedTag1.setVisibility(View.GONE);
		
		if("1".equals(data.get(position).TextDarkTag1))
			holder.TextDarkTag1.setVisibility(View.VISIBLE);
		else
			holder.TextDarkTag1.setVisibility(View.GONE);
		
		// The image address is the entry's imgActigood1 field, and default_time_limit is passed as
		// the placeholder resource.
		VolleyHelper.loadImageByNetworkImageView(data.get(position).imgActigood1, holder.imgActigood1,
				R.drawable.default_time_limit);

		// Unlike the tags, a non-presale row hides its presale label with INVISIBLE. The label's
		// space therefore stays reserved whether or not the goods are on presale.
		if (data.get(position).salesType != null
				&& data.get(position).salesType.equals(Constant.SALES_TYPE_PRESELL)) {
			holder.textViewPresale.setVisibility(View.VISIBLE);
		} else {
			holder.textViewPresale.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {

		public RelativeLayout rl1;

		public NetworkImageView imgActigood1;
		public TextView textActgoodsName1;
		public TextView textPrice1;
		public TextView textweight1;
		public TextView TextRedTag1;
		public TextView TextDarkTag1;
		TextView textViewPresale;
	}
}
