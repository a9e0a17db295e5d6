/*
 * Lists favourited goods. Each row shows a network image, name, goods number, a price per unit, a
 * presale label, a grey overlay and a delete icon. getView recycles rows through a ViewHolder kept
 * in the view's tag and refills every field from the GoodsFav at that position. Tapping delete
 * passes control back through the static UserFoodsFavActivity.mActivity, which has to be set while
 * this list can be tapped.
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
import com.solbeno.freshfood.activity.UserFoodsFavActivity;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.tomain.GoodsFav;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsFavAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<GoodsFav> data = new ArrayList<GoodsFav>();

	public GoodsFavAdapter() {
		super();
	}

	public GoodsFavAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public GoodsFavAdapter(Context context, List<GoodsFav> data) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_goods_fav, null);

			holder.ImgFav = (NetworkImageView) convertView
					.findViewById(R.id.ImgFav);
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			holder.textGoodsNum = (TextView) convertView
					.findViewById(R.id.textGoodsNum);
			holder.textPrice = (TextView) convertView
					.findViewById(R.id.textPrice);
			holder.del = (ImageView) convertView.findViewById(R.id.shanchu);
			holder.textViewPresale = (TextView) convertView
					.findViewById(R.id.textViewPresale);
			holder.imageViewGrey = (ImageView) convertView
					.findViewById(R.id.imageViewGrey);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textName.setText(data.get(position).textName);
		holder.textGoodsNum.setText(data.get(position).textGoodsNum);
		// The price reads as "￥", then the price, "/" and the unit, so price "12.5" with unit "kg"
		// gives "￥12.5/kg".
		holder.textPrice.setText("￥" + data.get(position).textPrice + "/"
				+ data.get(position).unit);

		// The null check comes first, so a missing salesType hides the presale label instead of
		// throwing; only a value equal to SALES_TYPE_PRESELL shows it.
		if (data.get(position).salesType != null
				&& data.get(position).salesType.equals(Constant.SALES_TYPE_PRESELL)) {
			holder.textViewPresale.setVisibility(View.VISIBLE);
		} else {
			holder.textViewPresale.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind so that it captures this call's position; a
		// reused row would otherwise act on the entry it showed before. The listener sends the
		// goods number and the position to the activity's del method.
		holder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserFoodsFavActivity.mActivity.del(
						data.get(position).textGoodsNum, position);
			}
		});
		// A statu of 1 hides the grey overlay with INVISIBLE, which keeps its layout space; any
		// other value shows the overlay.
		if (data.get(position).statu == 1) {
			holder.imageViewGrey.setVisibility(View.INVISIBLE);
		} else {
			holder.imageViewGrey.setVisibility(View.VISIBLE);
		}

		// The image address is the entry's ImgFav field, and default_time_limit is passed as the
		// placeholder resource.
		VolleyHelper.loadImageByNetworkImageView(data.get(position).ImgFav,
				holder.ImgFav,
				R.drawable.default_time_limit);

		return convertView;
	}

	public final class ViewHolder {

		public NetworkImageView ImgFav;
		public TextView textName;
		public TextView textGoodsNum;
		public TextView textPrice;
		public ImageView del;
		TextView textViewPresale;
		public ImageView imageViewGrey;
	}
}
