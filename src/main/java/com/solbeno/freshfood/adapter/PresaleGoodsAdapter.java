package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.data.PresaleGood;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.util.List;

/**
 * Lists presale goods. The list is null until setData is called, and a null list counts as empty.
 */
public class PresaleGoodsAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<PresaleGood> mPresaleGoodList;

	public PresaleGoodsAdapter(Context context) {
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<PresaleGood> goodList) {
		this.mPresaleGoodList = goodList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mPresaleGoodList!=null) ? mPresaleGoodList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mPresaleGoodList!=null) ? mPresaleGoodList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_presale_goods, parent, false);
			holder = new ViewHolder();
			holder.imageViewGoods = (NetworkImageView) convertView.findViewById(R.id.imgPresaleGoods);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textPresaleName);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.textPresalePrice);
			holder.textViewUnit = (TextView) convertView.findViewById(R.id.textPresaleUnit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PresaleGood goodItem = mPresaleGoodList.get(position);
		holder.textViewName.setText(goodItem.getName());
		holder.textViewPrice.setText("￥" + goodItem.getPrice());
		holder.textViewUnit.setText("/" + goodItem.getUnit());
		VolleyHelper.loadImageByNetworkImageView(goodItem.getPic(), holder.imageViewGoods, R.drawable.default_time_limit);

		return convertView;
	}

	static class ViewHolder {
		NetworkImageView imageViewGoods;
		TextView textViewName;
		TextView textViewPrice;
		TextView textViewUnit;
	}
}
