/*
 * Reads the app's version code and name from its own package info, and the device id from the
 * telephony service.
 */
package cn.selmero.mylibrary.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 版本号、设备号
 */
public class SystemTool {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package becomes an unchecked exception, so callers
			// need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** 清单里的 versionCode */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/** 清单里的 versionName */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/** 手机 IMEI; 没有读取手机状态的权限时返回 "" */
	public static String getPhoneIMEI(Context context) {
		// Without the permission the telephony call is skipped; together with the null check and
		// the catch below, callers never get null.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			// 新系统只给特权应用设备号
			return "";
		}
	}
}
