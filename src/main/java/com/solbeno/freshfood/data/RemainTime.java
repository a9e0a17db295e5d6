/*
 * Holds day and hour texts that can only be set; no getters exist.
 */
package com.solbeno.freshfood.data;

/**
 * Time left as two-digit day and hour texts, e.g. "03" and "07".
 */
public class RemainTime {

	private String day;
	private String hour;

	public void setDay(String day) {
		this.day = day;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
