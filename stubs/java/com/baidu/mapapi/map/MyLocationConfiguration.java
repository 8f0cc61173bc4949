package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): how the user's position
 * is drawn; the stand-in draws the icon at it.
 */
public class MyLocationConfiguration {
	final BitmapDescriptor icon;

	public enum LocationMode {
		NORMAL
	}

	/**
	 * mode and enableDirection are ignored here, unlike the Baidu SDK, where they set map
	 * following and the heading mark.
	 */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
		this.icon = icon;
	}
}
