/*
 * Turns loosely typed values from parsed server replies into display strings. Both null and the
 * text "null" become empty, and numbers are reformatted as whole or two-decimal values.
 */
package com.cn.tallatec.utils;

import java.text.DecimalFormat;

/**
 * 字符串工具: 把接口返回的各种值统一转成字符串
 */
public class StringUtil {

	/** null 返回 "", 其它返回 toString() */
	public static String Object2String(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** 取接口字段值: null 和 "null" 都当作空串 */
	public static String getKeyValue(Object obj) {
		String value = Object2String(obj);
		return "null".equals(value) ? "" : value;
	}

	/** 空串、null 或 "null" */
	public static boolean isNull(String str) {
		// Whitespace-only strings also count as null, for example "  " gives true.
		return getKeyValue(str).trim().length() == 0;
	}

	/** null 或只有空白 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 取整数: 数字去掉小数部分(1000.0 -> "1000"), 空值为 "0", 不是数字的原样返回 */
	public static String getKeyIntValue(Object obj) {
		String value = getKeyValue(obj).trim();
		if (value.length() == 0) {
			return "0";
		}
		try {
			// The cast to long truncates toward zero, so "12.7" gives "12" and "-3.9" gives "-3".
			return String.valueOf((long) Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** 取小数: 数字最多两位小数(12.50 -> "12.5", 1.0 -> "1"), 不是数字的原样返回 */
	public static String getKeyFloatValue(Object obj) {
		// Unlike getKeyIntValue there is no empty check. An empty value fails parseDouble and
		// comes back as "".
		String value = getKeyValue(obj).trim();
		try {
			// For example, 3.14159 gives "3.14".
			return new DecimalFormat("0.##").format(Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
