/*
 * Formats server time values. getStandardDate turns epoch seconds into a relative label such as
 * "2m前" or "刚刚", and dataOrdata does the same for a "yyyy-MM-dd HH:mm" string. The other methods
 * format absolute dates in the default time zone. unDPdata takes seconds, while unDPyearMoth and
 * unDPTime take milliseconds. Text that is not a number makes parseLong throw, except in
 * dataOrdata, which returns null.
 */
package com.selnefen.lvbb.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间计算工具类 1.统一将多少小时、多少分钟,多少秒转换成"yyyy-mm-dd HH:mm格式"
 * 2.统一计算时间间隔，处理出多久之前
 * 
 */
public class Timedp {

	public static String getStandardDate(String timestr) {

		StringBuffer sb = new StringBuffer();

		long t = Long.parseLong(timestr);
		// Elapsed milliseconds; a future timestamp gives a negative value and ends up as "刚刚".
		long time = System.currentTimeMillis() - t * 1000;

		// Integer division already truncates here, while the three lines below divide by a float
		// and round up: 90000 ms gives mill 90, minute 2, hour 1, day 1, and so "2m前".
		long mill = (long) Math.ceil(time / 1000);// 秒前 //这里没写错的
		long minute = (long) Math.ceil(time / 60 / 1000f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000f);// 天数

		// True only when more than 24 hours have passed, e.g. 25 h gives day 2, so "2天前".
		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			// When day is 1 but hour rounded up to 24 (more than 23 h), the label reads "1天".
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "h");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1h");
			} else {
				sb.append(minute + "m");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1m");
			} else {
				sb.append(mill + "s");
			}
		} else {
			// Reached when fewer than 2 whole seconds have passed, or when the time is in the
			// future.
			sb.append("刚刚");

		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

	/**
	 * 将unix时间戳(秒)转化为日期
	 * 
	 * @param Unix
	 *            服务器返回的时间戳
	 * @return
	 */
	public static String unDPdata(String Unix) {
		// Converts seconds to milliseconds before formatting.
		Long ms = Long.parseLong(Unix) * 1000;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}
	/**
	 * 将毫秒时间戳转化为年月
	 *
	 * @param Unix
	 *            服务器返回的时间戳
	 * @return
	 */
	public static String unDPyearMoth(String Unix) {
		Long ms = Long.parseLong(Unix) ;
		return new SimpleDateFormat("yyyy-MM").format(new Date(ms));
	}

	public static String dataOrdata(String data)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String result = null;
		try {
			// 得到数的秒
			Date date = sdf.parse(data);
			long time2 = date.getTime()/1000;
			// The seconds are passed on as text; a parse failure is caught below and gives null.
			result = Timedp.getStandardDate(time2 + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 将时间戳装化成日期格式
	 */
	public static String unDPTime(String Unix) {
		Long ms = Long.parseLong(Unix) ;
		return new SimpleDateFormat("HH:mm:ss").format(new Date(ms));
	}
}
