/*
 * Binds a cart list to rows in which every entry but the last is a product row and the last entry
 * is a summary row carrying freight and discount values. Product rows show names, prices, quantity
 * and an image. Their checkbox flips the entry's isChecked flag here, while minus, plus, delete
 * and image taps call into TabCartActivity.mActivity, which does the quantity changes, deletion
 * and navigation. The summary row adds currentPrice times TextNum over checked products, then adds
 * freight and subtracts the discount for the order total. Toggling a checkbox calls
 * notifyDataSetChanged so that sum is rebuilt.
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
import com.solbeno.freshfood.activity.TabCartActivity;
import com.solbeno.freshfood.tomain.TabCart;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TabCartAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The last element is always read as the summary entry, so it must carry the freight and
     * discount fields rather than product data.
     */
    private List<TabCart> data = new ArrayList<TabCart>();

    private Context context;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being built.
     */
    ViewHolder holder = null;

    public TabCartAdapter() {
    }

    /**
     * Leaves context null and data as an empty list.
     */
    public TabCartAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public TabCartAdapter(Context context, List<TabCart> data) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }

    /**
     * Includes the summary entry, so a cart with three products needs four entries; an empty list
     * gives zero rows and getView is never called.
     */
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated on every call and convertView is not reused; positions below size
     * minus one get the product layout and the last position gets the summary layout.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (position < data.size() - 1) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_cart, null);
            holder.textName = (TextView) convertView.findViewById(R.id.textName);
            holder.check = (ImageView) convertView.findViewById(R.id.check);
            holder.ImgCart = (NetworkImageView) convertView.findViewById(R.id.ImgCart);
            holder.TextGoodsNum = (TextView) convertView.findViewById(R.id.TextGoodsNum);
            holder.TextPriceName = (TextView) convertView.findViewById(R.id.TextPriceName);
            holder.TextGoodsPrice = (TextView) convertView.findViewById(R.id.TextGoodsPrice);
            holder.TextGoodsUnitPrice = (TextView) convertView.findViewById(R.id.TextGoodsUnitPrice);
            holder.TextReduce = (TextView) convertView.findViewById(R.id.TextReduce);
            holder.TextNum = (TextView) convertView.findViewById(R.id.TextNum);
            holder.TextAdd = (TextView) convertView.findViewById(R.id.TextAdd);
            holder.TextDel = (TextView) convertView.findViewById(R.id.TextDel);
            holder.textViewPresale = (TextView) convertView.findViewById(R.id.textViewPresale);
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_cart_sub, null);
            holder.TextAll = (TextView) convertView.findViewById(R.id.TextAll);
            holder.TextFare = (TextView) convertView.findViewById(R.id.TextFare);
            holder.TextDeals = (TextView) convertView.findViewById(R.id.TextDeals);
            holder.TextOrder = (TextView) convertView.findViewById(R.id.TextOrder);
        }


        // Example: checked entries 12.5 × 2 and 3 × 1 give a total of 28, shown as ￥28 because
        // "#.##" drops trailing zeros; with TextFare 6 and TextDeals 4 the order line shows ￥30.
        if (position >= data.size() - 1) {
            double total = 0;

            // Stops before the last index, so the summary entry's own price and count never enter
            // the sum.
            for (int i = 0; i < data.size() - 1; i++) {
                if (data.get(i).isChecked) {//if语句，如果复选框被选中
                    total += data.get(i).currentPrice * data.get(i).TextNum;
                    //计算总价
                }
            }
            DecimalFormat df = new DecimalFormat("#.##");
            holder.TextAll.setText("￥" + df.format(total));
            // The displayed labels come from the currentFreight and discountAmount strings, while
            // the order sum uses the numeric TextFare and TextDeals fields of the same summary
            // entry.
            holder.TextFare.setText(data.get(position).currentFreight);
            holder.TextDeals.setText(data.get(position).discountAmount);
            holder.TextOrder.setText("￥" + df.format(total + data.get(position).TextFare - data.get(position).TextDeals));

        } else {
            holder.TextGoodsNum.setText(data.get(position).TextGoodsNum);
            holder.textName.setText(data.get(position).TextPriceName);
            holder.TextPriceName.setText(data.get(position).unitPriceDesc);
            holder.TextGoodsPrice.setText("￥" + data.get(position).unitPrice + "/" + data.get(position).unit);
            // Items sold per 500g show their current price per portion (份) instead of per unit.
            if ("500g".equals(data.get(position).unit)) {
                holder.TextGoodsUnitPrice.setText("￥" + data.get(position).currentPrice + "/份");
            } else {
                holder.TextGoodsUnitPrice.setText("￥" + data.get(position).currentPrice + "/" + data.get(position).unit);
            }
            holder.TextNum.setText(data.get(position).TextNum + "");
            VolleyHelper.loadImageByNetworkImageView(data.get(position).ImgCart, holder.ImgCart, R.drawable.default_sort);
            // 状态为 1 时商品可操作
            String status = data.get(position).status;

            // Only status "1" enables the row; null or any other value disables it, and the
            // checkbox, minus, plus and image controls copy that state while the delete control
            // keeps its inflated state.
            if (status != null && status.equals("1")) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }

            holder.check.setEnabled(convertView.isEnabled());
            holder.TextReduce.setEnabled(convertView.isEnabled());
            holder.TextAdd.setEnabled(convertView.isEnabled());
            holder.ImgCart.setEnabled(convertView.isEnabled());

            if (data.get(position).isChecked) {
                holder.check.setImageResource(R.drawable.widget_checkbox_o);//选中状态
            } else {
                holder.check.setImageResource(R.drawable.widget_checkbox_n);
            }
            // Flips isChecked, swaps the checkbox image at once, refreshes the list so the summary
            // total is recomputed, then notifies the activity through changeData.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.get(position).isChecked) {
                        data.get(position).isChecked = false;
                        ((ImageView)v).setImageResource(R.drawable.widget_checkbox_n);
                        TabCartAdapter.this.notifyDataSetChanged();
                    } else {
                        data.get(position).isChecked = true;
                        ((ImageView)v).setImageResource(R.drawable.widget_checkbox_o);
                        TabCartAdapter.this.notifyDataSetChanged();
                    }
                    TabCartActivity.mActivity.changeData();
                }
            });
            holder.TextReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing while reducePending is set or the quantity is already 1;
                    // the adapter sets the flag but never clears it, and passes position, the spec
                    // ID text and the amount as the string "1".
                    if (!data.get(position).reducePending && data.get(position).TextNum > 1) {
                        data.get(position).reducePending = true;
                        // 在此处更新数量
                        TabCartActivity.mActivity.reduceData(position, data.get(position).TextGoodsNum, "1");
                    }

                }
            });
            holder.TextAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing while addPending is set or the quantity has reached 99;
                    // the amount is passed as the int 1.
                    if (!data.get(position).addPending && data.get(position).TextNum < 99) {
                        data.get(position).addPending = true;
                        // 在此处更新数量
                        TabCartActivity.mActivity.addData(position, data.get(position).TextGoodsNum, 1);
                    }
                }
            });
            holder.TextDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击弹出信息
                    TabCartActivity.mActivity.showNoticeDialog(position, data.get(position).TextGoodsNum);

                }
            });
            holder.ImgCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Passes the spec ID and salesType of this entry to the activity's toActivity.
                	TabCartActivity.mActivity.toActivity(data.get(position).TextGoodsNum, data.get(position).salesType);
                }
            });


        }

        return convertView;
    }


    /**
     * Product fields and summary fields share one holder type; each row fills only its own group
     * and leaves the other group null.
     */
    public final class ViewHolder {
        public TextView textName;//精品牛肉
        public ImageView check;//复选框
        public NetworkImageView ImgCart;//图片
        public TextView TextGoodsNum;//商品规格ID
        public TextView TextPriceName;//奶牛尾盘
        public TextView TextGoodsPrice;//￥39.90/份
        public TextView TextGoodsUnitPrice;//￥39.90/份(单价)
        public TextView TextReduce;//减号
        public TextView TextNum;//数量
        public TextView TextAdd;//添加
        public TextView TextDel;//删除
        //下面一行
        public TextView TextAll;//总计
        public TextView TextFare;//运费
        public TextView TextDeals;//代金券
        public TextView TextOrder;//最终价格
        //预售标
        TextView textViewPresale;
    }


}
