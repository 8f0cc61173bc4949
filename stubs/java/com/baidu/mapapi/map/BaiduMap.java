package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): the map of a MapView.
 * It keeps the centre and zoom, the markers, the info window and the user's position, and shows
 * each of them as a view of its MapView at its point; a tap on a marker calls the marker
 * listener, a tap elsewhere the map listener.
 */
public class BaiduMap {
	private final MapView mapView;
	private MapStatus status = new MapStatus(new LatLng(32.0415, 118.7781), 12);
	private final List<View> markers = new ArrayList<View>();
	private View infoWindow, myLocation;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		mapView.moved();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		showMyLocation();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		showMyLocation();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		showMyLocation();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** adds a marker (the only overlay the stand-in draws) */
	public Overlay addOverlay(OverlayOptions options) {
		// Any other overlay throws ClassCastException here; the SDK also draws lines and polygons.
		MarkerOptions marker = (MarkerOptions) options;
		final Marker added = new Marker(marker.position);
		ImageView icon = new ImageView(mapView.getContext());
		icon.setImageResource(marker.icon.resourceId);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(added);
				}
			}
		});
		markers.add(icon);
		mapView.place(icon, marker.position, 0);
		return added;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window.view;
		mapView.place(infoWindow, window.position, window.yOffset);
	}

	public void hideInfoWindow() {
		mapView.remove(infoWindow);
		infoWindow = null;
	}

	/** removes the markers and the info window */
	public void clear() {
		for (View marker : markers) {
			mapView.remove(marker);
		}
		markers.clear();
		hideInfoWindow();
	}

	/** a tap on the map, off the markers */
	void onMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	private void showMyLocation() {
		mapView.remove(myLocation);
		myLocation = null;
		if (myLocationEnabled && myLocationData != null && myLocationConfiguration != null) {
			myLocation = new ImageView(mapView.getContext());
			((ImageView) myLocation).setImageResource(myLocationConfiguration.icon.resourceId);
			mapView.place(myLocation, new LatLng(myLocationData.latitude, myLocationData.longitude), 0);
		}
	}
}
