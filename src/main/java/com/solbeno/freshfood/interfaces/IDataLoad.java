/*
 * Contract for components that load their data from the network.
 */
package com.solbeno.freshfood.interfaces;

public interface IDataLoad {
	/**
	 * 加载网络数据
	 */
	public void loadNetData();
}
