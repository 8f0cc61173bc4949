package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (a share service that can't be had here): one instance per
 * application.
 */
public class UMShareAPI {
	private static UMShareAPI instance;
	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context;
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI(context.getApplicationContext());
		}
		return instance;
	}
}
