package com.cn.tallatec.utils;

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

	/** 毫秒时间 -> yyyy-MM-dd HH:mm:ss */
	public static String formatDateTime3(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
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
