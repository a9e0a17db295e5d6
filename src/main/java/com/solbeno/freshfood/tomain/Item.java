/*
 * Bare id and name pair whose fields start null.
 */
package com.solbeno.freshfood.tomain;

public class Item {
	public String id;
	public String name;
}
