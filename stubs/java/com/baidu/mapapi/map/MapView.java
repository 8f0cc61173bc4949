package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map view (a map renderer that can't be had here). It draws no
 * base map: a plain ground on which its BaiduMap's markers, info window and the user's position
 * are child views, each at its point (Mercator projection around the map's centre and zoom). Its
 * second child is the map's corner button, as in the SDK.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map;
	private final Layer layer;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE6EEDA);
		layer = new Layer(context);
		addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These do nothing here; the SDK's pause, resume and free its map rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/** shows view with its bottom centre at point, yOffset pixels lower */
	void place(View view, LatLng point, int yOffset) {
		Point params = new Point(point, yOffset);
		layer.addView(view, params);
	}

	/** the map's centre or zoom changed: every view to its point again */
	void moved() {
		layer.requestLayout();
	}

	void remove(View view) {
		if (view != null) {
			layer.removeView(view);
		}
	}

	private static class Point extends ViewGroup.LayoutParams {
		final LatLng at;
		final int yOffset;

		Point(LatLng at, int yOffset) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.at = at;
			this.yOffset = yOffset;
		}
	}

	/** pixels per degree of longitude at the map's zoom level */
	private double scale() {
		return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
	}

	private static double mercator(double latitude) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
	}

	private class Layer extends ViewGroup {

		Layer(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			LatLng centre = map.getMapStatus().target;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				Point point = (Point) child.getLayoutParams();
				int x = (int) ((r - l) / 2 + (point.at.longitude - centre.longitude) * scale());
				int y = (int) ((b - t) / 2 - (mercator(point.at.latitude) - mercator(centre.latitude)) * scale())
						+ point.yOffset;
				child.layout(x - child.getMeasuredWidth() / 2, y - child.getMeasuredHeight(),
						x + child.getMeasuredWidth() - child.getMeasuredWidth() / 2, y);
			}
		}

		/**
		 * Only a tap's ACTION_UP counts; drags and pinches never move or zoom the map here, unlike
		 * the SDK.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				LatLng centre = map.getMapStatus().target;
				double longitude = centre.longitude + (event.getX() - getWidth() / 2) / scale();
				double y = mercator(centre.latitude) - (event.getY() - getHeight() / 2) / scale();
				map.onMapClick(new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y))) - Math.PI / 2), longitude));
			}
			return true;
		}
	}
}
