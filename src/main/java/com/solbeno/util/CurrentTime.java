/*
 * Formats today's date and the next three days with TimeUtil's patterns, each call reading the
 * current time afresh.
 */
package com.solbeno.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 订单配送日期：显示用 MM-dd（今天 yyyy-MM-dd），提交用 yyyy-MM-dd
 */
public class CurrentTime {

	/** 今天是星期几：0 = 星期日 … 6 = 星期六 */
	public static int getWeekCount() {
		// Calendar numbers Sunday as 1 and Saturday as 7, so subtracting 1 gives 0 to 6.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static String getDate() {
		return format(0, TimeUtil.dateFormatYMD);
	}

	public static String getTomoData() {
		return format(1, TimeUtil.dateFormatMD);
	}

	public static String getTheDayData() {
		return format(2, TimeUtil.dateFormatMD);
	}

	public static String getThreeDayData() {
		return format(3, TimeUtil.dateFormatMD);
	}

	public static String getTomoData1() {
		return format(1, TimeUtil.dateFormatYMD);
	}

	public static String getTheDayData1() {
		return format(2, TimeUtil.dateFormatYMD);
	}

	public static String getThreeDayData1() {
		return format(3, TimeUtil.dateFormatYMD);
	}

	private static String format(int days, String pattern) {
		Calendar c = Calendar.getInstance();
		// Adding days rolls over month and year ends; Dec 30 plus 3 days gives Jan 2 of the next
		// year.
		c.add(Calendar.DAY_OF_MONTH, days);
		// A new formatter per call means no formatter instance is shared between threads; it uses
		// the default locale and time zone.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}
}
