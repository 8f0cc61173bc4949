package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): makes icons.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
