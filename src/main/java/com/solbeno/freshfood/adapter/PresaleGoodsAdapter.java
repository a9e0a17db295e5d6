/*
 * Only passes the context to LimitedNumGoodsAdapter; all row drawing is inherited.
 */
package com.solbeno.freshfood.adapter;

import android.content.Context;

/**
 * Lists presale goods, drawn as the limited-quantity goods are.
 */
public class PresaleGoodsAdapter extends LimitedNumGoodsAdapter {

	public PresaleGoodsAdapter(Context context) {
		super(context);
	}
}
