package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (a share service that can't be had here): one instance per
 * application.
 */
public class UMShareAPI {
	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}
}
