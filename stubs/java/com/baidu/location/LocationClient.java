package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's client (a device service that can't be had here).
 */
public class LocationClient {
	private final Context context;
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}
}
