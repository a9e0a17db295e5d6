/*
 * Static time helpers that read the current time from the device or from an HTTP response's Date
 * header, format epoch values with SimpleDateFormat, and split durations into day, hour, minute
 * and second parts for display. No state is shared, and each call builds its own formatter. Units
 * differ by method: the long* formatters, remainTime, formatTime, matTime and
 * getProjectFundingRemainTime take milliseconds, while formatDate, formatDiffDate and the getDiff*
 * methods take seconds.
 */
package com.solbeno.util;

import android.content.Context;
import android.provider.Settings;

import com.solbeno.freshfood.data.RemainTime;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {

	/**
	 * 格式时间
	 */
	public final static String dateFormatHMS = "HH:mm:ss";
	/**
	 * Patterns handed to SimpleDateFormat by the longFormat* methods.
	 */
	public final static String dateFormatMD = "MM-dd";
	public final static String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
	public final static String dateFormatYMD = "yyyy-MM-dd";

	public static void getNetTime() {
		try {
			URL url = new URL("http://www.beijing-time.org");
			URLConnection uc = url.openConnection();
			uc.connect(); // 发出连接
			// URLConnection.getDate() returns the Date response header as epoch milliseconds, or 0
			// when the header is absent.
			long time = uc.getDate(); // 取得网站日期时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The result only goes to standard output, and connection failures are printed rather
			// than rethrown, so callers get nothing back either way.
			System.out.println(formatter.format(calendar.getTime())); // 输出北京时间
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网络时间
	 * 
	 * @return
	 */
	public static long getNetWorkMs() {
		// Stays 0 when the connection fails, so callers receive 0 instead of an exception.
		long date = 0;
		try {
			URL url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			date = uc.getDate(); // 取得网站日期时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 取得系统时间毫秒数
	 */
	public static String getAndroidSystemms() {
		long strms = System.currentTimeMillis();
		return strms+"";
	}
	
	/**
	 * 获取系统时间格式（12/24）
	 */
	public static String getAndroidSystemTime(Context context) {
		// Returns the stored 12/24-hour setting string, or null when the setting has never been
		// set.
		String strTimeFormat = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.TIME_12_24);
		return strTimeFormat;
	}

	/**
	 * 得到现在时间
	 * 
	 * @return 按指定格式的当前时间字符串
	 */
	public static String getCurrentDate(String format) {
		// Stays null when the pattern is invalid, because SimpleDateFormat throws and the
		// exception is only printed.
		String curDateTime = null;
		try {
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);

			// 获取当前系统时间
			Calendar c = new GregorianCalendar();
			curDateTime = mSimpleDateFormat.format(c.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curDateTime;
	}

	/**
	 * 将毫秒时间转换为时间字符串
	 * 
	 * @param time
	 * @return
	 */
	public static String longFormat(long time) {

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				TimeUtil.dateFormatMD);
		// format(Object) accepts the boxed long as epoch milliseconds in the default time zone, so
		// no Date needs to be built here.
		String curDateTime = mSimpleDateFormat.format(time);
		return curDateTime;
	}

	/**
	 * 将毫秒时间转换为时间字符串
	 * 
	 * @param time
	 * @return
	 */
	public static String longFormatDateTime(long time) {

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				TimeUtil.dateFormatYMDHMS);
		Date date = new Date(time);
		String curDateTime = mSimpleDateFormat.format(date);
		return curDateTime;
	}

	/**
	 * 将毫秒时间转换为时间字符串
	 * 
	 * @param time
	 * @return
	 */
	public static String longFormatDate(long time) {

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				TimeUtil.dateFormatYMD);
		String curDateTime = mSimpleDateFormat.format(time);
		return curDateTime;
	}
	
	public static long getMs(String str) {
		// Parses text in the default time zone, so "1970-01-01 00:00:00" yields 0 only in UTC.
		// Text that does not parse also returns 0.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		long time = 0;
		try {
			date = formatter.parse(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			time = calendar.getTimeInMillis();
			return time;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	
	/**
	 * @param remaintime 
	 * 距离结束剩余时间 天-时
	 * @return
	 */
	public static String remainTime(long remaintime){
		long l = remaintime;
		// Example: 90,000,000 ms is 1 day and 1 hour, giving "1-1". 3,600,000 ms gives "00-1".
		// Only a zero part becomes "00", and nonzero parts are not padded.
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		String daystr = "00";
		String hourstr = "00";
		if (day != 0) {
			daystr = day + "";
		}
		if (hour != 0) {
			hourstr = hour + "";
		}
		daystr = daystr + "-" + hourstr;
		System.out.println();
		return daystr;
		
	}
	
	/**
	 * @return 结束时间与开始时间的差值
	 */
	public static long getTimePoor(long endms, long startms) {
		return endms - startms;
	}

	/**
	 * 距离结束剩余时间 天-时-分-秒
	 * 
	 * @param ms
	 * @return
	 */
	public static String formatTime(long ms) {
		// The units fit in int because a day is 86,400,000 ms. Example: 90,061,000 ms gives
		// "1天1小时1 分钟 1 秒".
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		String strDay = day < 10 ? "" + day : "" + day;
		String strHour = hour < 10 ? "" + hour : "" + hour;
		String strMinute = minute < 10 ? "" + minute : "" + minute;
		String strSecond = second < 10 ? "" + second : "" + second;
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
				+ milliSecond;
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond
				: "" + strMilliSecond;
		return strDay + "天" + strHour + "小时" + strMinute + " 分钟 " + strSecond
				+ " 秒";
	}
	
	/**
	 * Only the largest nonzero unit is kept, because each later append runs only while sb is
	 * empty. So 90,061,000 ms gives "1天", 3,660,000 ms gives "1小时", and under one minute gives "".
	 * groupTime must be non-null.
	 */
	public static String matTime(Long groupTime){
		String result="";
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;
		
		Long day = groupTime / dd;
		Long hour = (groupTime - day * dd) / hh;
		Long minute = (groupTime - day * dd - hour * hh) / mi;
		StringBuffer sb = new StringBuffer();
		if(day>0){
			sb.append((day)+"天");
		}
		if(hour>0){
			if(sb.length()<=0){
				sb.append(hour+"小时");
			}
		}
		if(minute>0){
			if(sb.length()<=0){
				sb.append(minute+"分");
			}
		}
		result=sb.toString();
		return result;
	}

	/**
	 * 求剩余时间 天-时
	 * 
	 * @param ms
	 * @return
	 */
	public static RemainTime getProjectFundingRemainTime(long ms) {
		RemainTime remaintime = new RemainTime();

		long mms = 1000L;
		long mi = mms * 60;
		long hh = mi * 60;
		long nd = hh * 24;

		// Modulo keeps hour in 0–23 for non-negative ms, so the length check below only sees one
		// or two digits. Day is padded to at least two digits: 5 becomes "05" and 123 stays "123".
		// Negative input makes both parts "00".
		long day = ms / nd;
		long hour = (ms % nd) / hh;

		if (day > 0) {
			String mday = day + "";
			int len = mday.length();
			if (len == 1) {
				remaintime.setDay("0" + mday);
			} else {
				remaintime.setDay(mday);
			}
		} else {
			remaintime.setDay("00");
		}

		if (hour > 0) {
			String mhour = hour + "";
			int len = mhour.length();
			if (len == 1) {
				remaintime.setHour("0" + mhour);
			} else if (len == 2) {
				remaintime.setHour(hour + "");
			}
		} else {
			remaintime.setHour("00");
		}

		return remaintime;
	}
	
	
	public static String formatDate(long shengtime2){
		// The input is seconds since the epoch, scaled here to milliseconds.
		Date date=new Date(shengtime2*1000l);
		return new SimpleDateFormat("M月d日HH时mm分").format(date);	
	}
	
	public static String formatDiffDate(long groupTime){
		int m=24*60*60;
		int h=60*60;
		int i=60;
		// Input is in seconds, and zero units are omitted. Example: 3,661 gives "1时1分1秒", 86,400
		// gives "1天", and 0 gives "".
		int day= (int) (groupTime/m);
		int hour=(int) (groupTime-(day*m))/h;
		int min=(int) (groupTime-(day*m)-hour*h)/i;
		int sec=(int) (groupTime-(day*m)-hour*h-min*i);
		String timeFormat = "";
		if (day > 0)
			timeFormat += day + "天";
		if (hour > 0)
			timeFormat += hour + "时";
		if (min > 0)
			timeFormat += min + "分";
		if (sec > 0)
			timeFormat += sec + "秒";
		return timeFormat;
	}
	
	/**
	 * 获取相差的小时
	 * @param groupTime
	 * @return
	 */
	public static int getDiffHour(long groupTime){
		// The cast applies before the division, so this counts total hours, not hours within a
		// day: 90,000 seconds gives 25. Negative input is clamped to 0.
		int hour=(int)groupTime/3600;
		return Math.max(0, hour);
	}
	
	/**
	 * 获取相差的分钟
	 * @param groupTime
	 * @return
	 */
	public static int getDiffMinute(long groupTime){
		int m=24*60*60;
		int h=60*60;
		int i=60;
		// Returns only the minute within the hour (0–59). Example: 3,661 seconds gives 1.
		int day= (int) (groupTime/m);
		int hour=(int) (groupTime-(day*m))/h;
		int min=(int) (groupTime-(day*m)-hour*h)/i;
		return Math.max(0, min);
	}
	
	/**
	 * 获取相差的秒
	 * @param groupTime
	 * @return
	 */
	public static int getDiffSecond(long groupTime){
		int m=24*60*60;
		int h=60*60;
		int i=60;
		// Returns only the seconds within the minute (0–59). Example: 3,661 seconds gives 1.
		int day= (int) (groupTime/m);
		int hour=(int) (groupTime-(day*m))/h;
		int min=(int) (groupTime-(day*m)-hour*h)/i;
		int sec=(int) (groupTime-(day*m)-hour*h-min*i);
		return Math.max(0, sec);
	}
	
	/**
	 * 字符串转long类型
	 * @param str
	 * @return 
	 */
	public static long parseLong(String str){
		long amount=0;
		try {
			// Text that is null or non-numeric, such as "12a", throws NumberFormatException and
			// leaves 0.
			amount=Long.parseLong(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return amount;
	}
}
