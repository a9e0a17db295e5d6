/*
 * Feeds LimitNumGood items into a list or grid, one limited_goods row per item showing its image,
 * name, price and unit. The list starts unset and is supplied through setData, which also triggers
 * a redraw. Until then the count is zero, so getView is only asked for rows of a list that has
 * been set.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.data.LimitNumGood;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.util.List;

public class LimitedNumGoodsAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Accepts a list of any LimitNumGood subtype. The list is held by reference, so changes made
	 * to it elsewhere appear on the next redraw.
	 */
	private List<? extends LimitNumGood> mLimitNumGoodList;

	public LimitedNumGoodsAdapter(Context context) {
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<? extends LimitNumGood> goodList) {
		this.mLimitNumGoodList = goodList;
		// notifyDataSetChanged makes the attached view ask for getCount and getView again, so the
		// new list shows at once.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mLimitNumGoodList!=null) ? mLimitNumGoodList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mLimitNumGoodList!=null) ? mLimitNumGoodList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflating against the parent with attach set to false gives the row the parent's
			// layout params without adding it; the list adds the row itself.
			convertView = mLayoutInflater.inflate(R.layout.limited_goods, parent, false);
			holder = new ViewHolder();
			holder.imageViewGoods = (NetworkImageView) convertView.findViewById(R.id.imgDaySpecialGoods1);
			holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.special_icon1);
			holder.textViewName = (TextView) convertView.findViewById(R.id.name1);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.price1);
			holder.textViewUnit = (TextView) convertView.findViewById(R.id.unit1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LimitNumGood goodItem = mLimitNumGoodList.get(position);
		holder.textViewName.setText(goodItem.getName());
		// The price gets a "￥" prefix and the unit a "/" prefix, so price 8 and unit "box" read
		// "￥8" and "/box" in separate views.
		holder.textViewPrice.setText("￥" + goodItem.getPrice());
		holder.textViewUnit.setText("/" + goodItem.getUnit());
		VolleyHelper.loadImageByNetworkImageView(goodItem.getPic(), holder.imageViewGoods, R.drawable.default_time_limit);

		return convertView;
	}

	static class ViewHolder {
		NetworkImageView imageViewGoods;
		ImageView imageViewIcon;
		TextView textViewName;
		TextView textViewPrice;
		TextView textViewUnit;
	}
}
