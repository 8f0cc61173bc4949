/*
 * Reads the screen height and width in pixels from the display metrics of the context's resources.
 */
package cn.selmero.mylibrary.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class AndroidUtil {

	/** 屏幕高度(px) */
	public static int getDisplayMetricsHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 屏幕宽度(px) */
	public static int getDisplayMetricsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
