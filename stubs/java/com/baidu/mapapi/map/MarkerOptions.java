package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a marker to add.
 */
public class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** markers of the stand-in map lie in the order they are added */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	/** markers of the stand-in map are not dragged */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
