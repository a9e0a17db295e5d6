/*
 * Binds a list of AccountRecord entries to list rows, one inflated list_item_account_record view
 * per entry. The list is supplied at construction and read by position in getView. Rows are
 * recycled through a ViewHolder stored as the view's tag, so each bind must set every field it
 * touches. Entries of type "1" show as outgoing amounts with an order code, and all other entries
 * show as incoming amounts.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.tomain.AccountRecord;

import java.util.ArrayList;
import java.util.List;

public class AccountRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<AccountRecord> data = new ArrayList<AccountRecord>();

	public AccountRecordAdapter() {
		super();
	}

	public AccountRecordAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public AccountRecordAdapter(Context context, List<AccountRecord> data) {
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
		// The holder caches the four TextViews so findViewById runs only when a row is first
		// inflated; a recycled convertView brings its holder back through getTag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_account_record,
					null);

			holder.TextTime = (TextView) convertView
					.findViewById(R.id.TextTime);
			holder.TextMoney = (TextView) convertView
					.findViewById(R.id.TextMoney);
			holder.TextNote = (TextView) convertView
					.findViewById(R.id.TextNote);
			holder.TextOrderNum = (TextView) convertView
					.findViewById(R.id.TextOrderNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.TextTime.setText(data.get(position).TextTime);

		// Type is compared as a string, so null or any value other than "1" takes the else branch.
		// For type "1" with note "X" and code "A1", the note reads "X,订单编号 : ", the order view
		// reads "A1", and the amount gets a leading minus.
		if ("1".equals(data.get(position).type)) {
			holder.TextNote.setText(data.get(position).TextNote + ",订单编号 : ");
			holder.TextOrderNum.setText(data.get(position).code);
			// Both branches set the order number, the colour and the sign, because a recycled row
			// keeps the previous row's settings.
			holder.TextMoney.setTextColor(Color.GREEN);
			holder.TextMoney.setText("-" + data.get(position).TextMoney);
		} else {
			holder.TextNote.setText(data.get(position).TextNote);
			holder.TextOrderNum.setText("");
			holder.TextMoney.setTextColor(Color.RED);
			holder.TextMoney.setText("+" + data.get(position).TextMoney);
		}

		return convertView;
	}

	public final class ViewHolder {

		public TextView TextTime;
		public TextView TextMoney;
		public TextView TextNote;
		public TextView TextOrderNum;

	}
}
