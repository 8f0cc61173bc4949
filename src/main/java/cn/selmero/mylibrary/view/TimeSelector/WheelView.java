/*
 * A bare View subclass that only forwards the layout constructor; it draws and handles nothing
 * itself.
 */
package cn.selmero.mylibrary.view.TimeSelector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件, 供 OnWheelChangedListener / OnWheelScrollListener 回传
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
