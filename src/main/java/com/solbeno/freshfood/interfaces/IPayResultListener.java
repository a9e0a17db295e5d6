/*
 * Callback that receives a payment result as a state string.
 */
package com.solbeno.freshfood.interfaces;

/**
 * 支付结果监听
 *
 */
public interface IPayResultListener {
	public void onPayResultListener(String state);
}
