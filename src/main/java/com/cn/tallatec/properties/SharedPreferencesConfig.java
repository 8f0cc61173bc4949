/*
 * Saves and reads int and String settings in the app-private SharedPreferences file "config".
 * Every method opens that same file through getConfig.
 */
package com.cn.tallatec.properties;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序配置, 保存在私有文件 "config"
 */
public class SharedPreferencesConfig {

	public final static String CONFIGFILENAME = "config";

	private static SharedPreferences getConfig(Context ctx) {
		return ctx.getSharedPreferences(CONFIGFILENAME, Context.MODE_PRIVATE);
	}

	public static void saveStringConfig(Context ctx, String key, String value) {
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		getConfig(ctx).edit().putString(key, value).commit();
	}

	public static void saveIntConfig(Context ctx, String key, int value) {
		getConfig(ctx).edit().putInt(key, value).commit();
	}

	/** 未保存时返回 0 */
	public static int getIntConfig(Context ctx, String key) {
		return getConfig(ctx).getInt(key, 0);
	}
}
