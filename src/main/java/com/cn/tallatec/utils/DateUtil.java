/*
 * Turns millisecond times into fixed yyyy-MM-dd style strings, and a timestamp string into a
 * relative "time ago" label. Each call builds its own SimpleDateFormat with Locale.CHINA and the
 * default time zone, so no formatter is shared between threads.
 */
package com.cn.tallatec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	/** 毫秒时间 -> yyyy-MM-dd HH:mm */
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** 毫秒时间 -> yyyy-MM-dd */
	public static String formatDateTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** 毫秒时间 -> yyyy-MM-dd HH:mm:ss */
	public static String formatDateTime3(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm:ss 距现在多久: 刚刚, N分钟前, N小时前, N天前, 一个月以上给出日期 */
	public static String getmsgTimeToNow(String time) {
		try {
			// Whole minutes between now and the parsed time. A time in the future gives a negative
			// value and so returns "刚刚".
			long minutes = (System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				// For example, 90 minutes gives 1 hour (integer division), and 3000 minutes
				// reaches the next branch and gives 2 days.
				return minutes / 60 + "小时前";
			} else if (minutes < 30 * 24 * 60) {
				return minutes / (24 * 60) + "天前";
			}
			// At 43200 minutes (30 days) or more, returns the date part before the first space.
			return time.split(" ")[0];
		} catch (ParseException e) {
			return time;
		}
	}

	/** 今天 yyyy-MM-dd */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 本月 yyyy-MM */
	public static String getCurrentDate2() {
		return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
	}
}
