package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (a device service that can't be had here). There
 * is no receiver: start() hands its listeners, on the main thread, a fix at the position of the
 * settings location.latitude and location.longitude (system properties; default in Nanjing,
 * near the stations of the data file).
 */
public class LocationClient {
	private final Context context;
	private LocationClientOption option;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * One fix per call whatever the option; the SDK repeats fixes at the scan span.
	 */
	public void start() {
		final BDLocation fix = new BDLocation(Double.parseDouble(System.getProperty("location.latitude", "31.96")),
				Double.parseDouble(System.getProperty("location.longitude", "118.85")), 30);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}
}
