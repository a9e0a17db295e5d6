/*
 * Dialog whose only content is a BufferView created in code, styled by the theme resource passed
 * to the constructor.
 */
package com.solbeno.freshfood.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.solbeno.freshfood.view.BufferView;

/**
 * Modal loading dialog showing the BufferView spinner; built on first show.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new BufferView(getContext()));
	}
}
