package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): an icon, by its
 * drawable resource.
 */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
