package com.cn.tallatec.utils;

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
		return getKeyValue(str).trim().length() == 0;
	}
}
