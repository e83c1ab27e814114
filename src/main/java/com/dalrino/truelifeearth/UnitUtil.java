package com.dalrino.truelifeearth;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class UnitUtil {
	/**
	 * One shared instance, replaced by every format call, so concurrent callers can interfere.
	 */
	static NumberFormat nf;
	
	/**
	 * 将字符串转换为 Double
	 * 
	 * @param str
	 *            需要转换的字符串
	 * @return 若转换失败则返回0.0
	 */
	public static double strToDouble(String str) {
		double p = 0.0;
		// A null str throws NullPointerException before the try. Empty or unparseable input gives
		// 0.0.
		if (!str.equals("")) {
			try {
				p = Double.parseDouble(str);
			} catch (Exception ex) {
			}
		}
		return p;
	}
	
	/**
	 * 返回一个指定小数位数的以英国格式(点为小数点分隔符:123,456.78)表示的数字字符串。
	 * 
	 * @param d
	 *            双精度数。
	 * @param len
	 *            要保留的小数位数。
	 * @return 保留指定小数位数后的数字字符串。
	 */
	public static String formatUKString(double d, int len) {
		nf = NumberFormat.getInstance(Locale.UK);// 英国样式
		nf.setParseIntegerOnly(false);// 设置可以为浮点数
		nf.setMinimumFractionDigits(len);// 设置要保留的小数位数
		nf.setMaximumFractionDigits(len);// 设置要保留的小数位数
		return nf.format(d);
	}
	
	/**
	 * 返回一个指定小数位数的以英国格式(点为小数点分隔符:123,456.78)表示的数字字符串。
	 * 
	 * @param d
	 *            数字字符串。
	 * @param len
	 *            要保留的小数位数。
	 * @return 保留指定小数位数后的数字字符串，解析失败时返回 null。
	 */
	public static String formatUKString(String d, int len) {
		boolean flag = false;
		Number number = 0.0;
		if (d != null) {
			nf = NumberFormat.getInstance(Locale.UK);// 英国样式
			nf.setMinimumFractionDigits(len);// 设置要保留的小数位数
			nf.setMaximumFractionDigits(len);// 设置要保留的小数位数
			nf.setParseIntegerOnly(false);// 设置可以为浮点数

			try {
				// parse reads the longest valid prefix, so "12abc" yields 12. It fails only when
				// there is no leading number.
				number = nf.parse(d);
				flag = true;
			} catch (ParseException ex) {
				flag = false;
			}
		}

		if (flag) {
			return nf.format(number);
		} else {
			return null;
		}
	}
	
	/**
	 * 返回一个指定小数位数的以设备目前所在区域格式表示的数字字符串。
	 * 
	 * @param d
	 *            双精度数。
	 * @param len
	 *            要保留的小数位数。
	 * @return 保留指定小数位数后的数字字符串。
	 */
	public static String formatLocaleString(double d, int len) {
		nf = NumberFormat.getInstance();// 当前区域样式
		nf.setParseIntegerOnly(false);// 设置可以为浮点数
		nf.setMinimumFractionDigits(len);// 设置要保留的小数位数
		nf.setMaximumFractionDigits(len);// 设置要保留的小数位数
		return nf.format(d);
	}
	
	/**
	 * 返回一个指定小数位数的以设备目前所在区域格式表示的数字字符串。
	 * 
	 * @param d
	 *            数字字符串。
	 * @param len
	 *            要保留的小数位数。
	 * @return 保留指定小数位数后的数字字符串，解析失败时返回 null。
	 */
	public static String formatLocaleString(String d, int len) {
		boolean flag = false;
		Number number = 0.0;
		if (d != null) {
			nf = NumberFormat.getInstance();// 当前区域样式
			nf.setMinimumFractionDigits(len);// 设置要保留的小数位数
			nf.setMaximumFractionDigits(len);// 设置要保留的小数位数
			nf.setParseIntegerOnly(false);// 设置可以为浮点数
			try {
				number = nf.parse(d);
				flag = true;
			} catch (Exception e) {
				flag = false;
			}
		}

		if (flag) {
			return nf.format(number);
		} else {
			return null;
		}
	}
	
	/**
	 * 获得目前时间与 UTC 的小时时差
	 */
	public static int getCurrentTimezoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// Integer division, so the offset is truncated to whole hours: +5:30 gives 5.
		return tz.getOffset(cal.getTimeInMillis()) / 3600000;
	}
	
	/**
	 * 获取目前时间的分数转换 0~1440 min
	 */
	public static int getCurrentMin() {
		final int m = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	    final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); 
	    c.setTime(new Date());  
	    // Adding the offset in minutes to a UTC calendar gives local wall-clock fields, half-hour
	    // zones too. For example, 14:05 gives 845.
	    c.add(Calendar.MINUTE, m);
        int dif = (c.get(Calendar.HOUR_OF_DAY)%24) * 60 +  c.get(Calendar.MINUTE);
        return dif;
	}
	
	/**
	 * 将毫秒时间转换为一天中的小时(以本地时区)
	 * @param utcmilli UTC milliseconds
	 * @return 一天中的小时(以本地时区)
	 */
	public static int getHrFromMillsec(long utcmilli)
	{
		// The default-zone calendar makes the hour local, not UTC.
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(utcmilli);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
}
