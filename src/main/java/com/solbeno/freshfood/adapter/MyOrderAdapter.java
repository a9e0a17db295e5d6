/*
 * Shows the user's orders as rows, one list_item_order view per MyOrder. Each row carries the
 * code, time, money fields, a state label, a network image built from the sku code and up to three
 * action buttons. getView recycles rows through a ViewHolder tag, then maps the string TextState
 * to a label and to which of the cancel, password and advise buttons and the prompt are visible.
 * Button taps call back into the static MyOrderActivity.mActivity with the row's code or position.
 * refreshData swaps in a new list and asks for a redraw.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.activity.MyOrderActivity;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.tomain.MyOrder;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<MyOrder> data = new ArrayList<MyOrder>();

	public MyOrderAdapter() {
		super();
	}

	public MyOrderAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public MyOrderAdapter(Context context, List<MyOrder> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	/**
	 * The list reference is replaced, not copied. notifyDataSetChanged then makes the list call
	 * getCount and getView again.
	 */
	public void refreshData(List<MyOrder> data){
		this.data=data;
		this.notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.list_item_order,
					null);

			holder.ImgOrder = (NetworkImageView) convertView
					.findViewById(R.id.ImgOrder);
			holder.TextState = (TextView) convertView
					.findViewById(R.id.TextState);
			holder.TextNum = (TextView) convertView
					.findViewById(R.id.TextNum);
			holder.TextTime = (TextView) convertView
					.findViewById(R.id.TextTime);
			holder.TextDeductible = (TextView) convertView
					.findViewById(R.id.TextDeductible);

			holder.TextFreezeMoney = (TextView) convertView
					.findViewById(R.id.TextFreezeMoney);
			holder.TextMoney = (TextView) convertView
					.findViewById(R.id.TextMoney);
			holder.TextPrompt = (TextView) convertView
					.findViewById(R.id.TextPrompt);
			holder.btnGetPsd = (TextView) convertView.findViewById(R.id.btnGetPsd);
			holder.btnCancel = (TextView) convertView.findViewById(R.id.btnCancel);
			holder.btnAdvise = (TextView) convertView.findViewById(R.id.btnAdvise);
			holder.imageViewGrey = (ImageView) convertView.findViewById(R.id.imageViewGrey);
			holder.textViewPresale = (TextView) convertView.findViewById(R.id.textViewPresale);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.TextNum.setText(data.get(position).code);
		holder.TextTime.setText(data.get(position).TextTime);
		holder.TextDeductible.setText(data.get(position).TextDeductible+"元");

		holder.TextFreezeMoney.setText(data.get(position).TextFreezeMoney+"元");
		// Only states "1", "2" and "3" show the settled amount with a yuan suffix; every other
		// state shows a not-settled label. For example, TextMoney "30" reads "30元" in state "2"
		// but "未结算" in state "0".
		if(data.get(position).TextState.equals("1")||data.get(position).TextState.equals("2")||data.get(position).TextState.equals("3"))
		holder.TextMoney.setText(data.get(position).TextMoney+"元");
		else
		holder.TextMoney.setText("未结算");
		
		// A prompt that is null, empty or the literal text "null" is shown as blank, so the word
		// null is never displayed.
		if(TextUtils.isEmpty(data.get(position).TextPrompt)||"null".equals(data.get(position).TextPrompt))
			holder.TextPrompt.setText("");
		else
			holder.TextPrompt.setText(data.get(position).TextPrompt);
		// The state checks are separate ifs on distinct values, so at most one of them runs. Each
		// one sets every button and the prompt, because a recycled row keeps the previous order's
		// visibility.
		if(data.get(position).TextState.equals("-1")){
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnAdvise.setVisibility(View.GONE);
			holder.btnGetPsd.setVisibility(View.GONE);
			holder.TextPrompt.setVisibility(View.GONE);
			holder.TextState.setText("订单取消");
		}
		if(data.get(position).TextState.equals("0")){
			long curentTime=System.currentTimeMillis();
			// time is how far the order's time lies ahead of now, in milliseconds. The bound
			// 24*60*60*1000 equals 86,400,000, which is one day.
			long time=data.get(position).time-curentTime;
			// within a day of the order time, cancelling is closed from 21:00 on
			if(time>0&&time<24*60*60*1000){
				Date date=new Date();  
				// The hour comes from formatting now with pattern "HH" (00–23, device time zone)
				// and parsing it back. For an order 10 hours ahead, time is 36,000,000 and falls
				// inside the window: at 21:30 "21" hides cancel, and at 20:59 "20" shows it. An
				// order already past (time <= 0) or more than a day ahead keeps cancel visible.
				SimpleDateFormat sdf=new SimpleDateFormat("HH");  
				String currentHour=sdf.format(date); 
				if(Integer.parseInt(currentHour)>=21){
					holder.btnCancel.setVisibility(View.GONE);
				}
				else{
					holder.btnCancel.setVisibility(View.VISIBLE);
				}
			}else{
				holder.btnCancel.setVisibility(View.VISIBLE);
			}
			holder.btnAdvise.setVisibility(View.GONE);
			holder.btnGetPsd.setVisibility(View.GONE);
			holder.TextPrompt.setVisibility(View.GONE);
			holder.TextState.setText("订单处理中");
		}
		if(data.get(position).TextState.equals("1")){
			holder.btnGetPsd.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnAdvise.setVisibility(View.GONE);
			holder.TextPrompt.setVisibility(View.GONE);
			holder.TextState.setText("已校正");
		}
		if(data.get(position).TextState.equals("2")){
			// Only state "2" shows the password button and the prompt.
			holder.btnGetPsd.setVisibility(View.VISIBLE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnAdvise.setVisibility(View.GONE);
			holder.TextPrompt.setVisibility(View.VISIBLE);
			holder.TextState.setText("已入柜");
		}
		if(data.get(position).TextState.equals("3")){
			// State "3" offers the advise button. State "4" uses the same completed label but
			// shows no buttons.
			holder.btnAdvise.setVisibility(View.VISIBLE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnGetPsd.setVisibility(View.GONE);
			holder.TextPrompt.setVisibility(View.GONE);
			holder.TextState.setText("完成订单");
		}
		if(data.get(position).TextState.equals("4")){
			holder.btnAdvise.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnGetPsd.setVisibility(View.GONE);
			holder.TextPrompt.setVisibility(View.GONE);
			holder.TextState.setText("完成订单");
		}
		if(data.get(position).salesType!=null&&data.get(position).salesType.equals(Constant.SALES_TYPE_PRESELL)){
			holder.textViewPresale.setVisibility(View.VISIBLE);
		}else{
			holder.textViewPresale.setVisibility(View.GONE);
		}
		// A skuStatus of "1" hides the grey overlay with INVISIBLE, which keeps its space; null or
		// any other value shows the overlay.
		if(data.get(position).skuStatus!=null&&data.get(position).skuStatus.equals("1")){
			holder.imageViewGrey.setVisibility(View.INVISIBLE);
		}else{
			holder.imageViewGrey.setVisibility(View.VISIBLE);
		}
		// Listeners are reattached on every bind so each one captures the current position and
		// code. Password sends the order code, cancel sends the position and the code, and advise
		// sends only the position.
		holder.btnGetPsd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderActivity.mActivity.getPsd(data.get(position).code);
			}
		});
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderActivity.mActivity.cancelDialog(position,data.get(position).code);
			}
		});
		holder.btnAdvise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderActivity.mActivity.advise(position);
			}
		});
		// The image address joins BASE_IMAGE_URL, the item's skuCode and END_IMAGE_URL1 in that
		// order, and default_time_limit is passed as the placeholder resource.
		VolleyHelper.loadImageByNetworkImageView(
				RequestUrl.BASE_IMAGE_URL + data.get(position).skuCode
						+ RequestUrl.END_IMAGE_URL1, holder.ImgOrder,
				R.drawable.default_time_limit);

		return convertView;
	}

	public final class ViewHolder {

		public NetworkImageView ImgOrder;
		public TextView TextState;
		public TextView TextNum;
		public TextView TextTime;
		public TextView TextDeductible;
		public TextView TextFreezeMoney;
		public TextView TextMoney;
		public TextView TextPrompt;
		public TextView btnGetPsd;
		public TextView btnCancel;
		public TextView btnAdvise;
		public ImageView imageViewGrey;
		public TextView textViewPresale;
	}

}
