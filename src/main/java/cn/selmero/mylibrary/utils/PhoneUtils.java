package cn.selmero.mylibrary.utils;

/**
 * 手机号校验
 */
public class PhoneUtils {

	/** 大陆手机号: 1 开头, 第二位 3-9, 共 11 位 */
	public static boolean isPhoneNum(String phone) {
		// matches requires the whole string to fit, so spaces or a +86 prefix fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
