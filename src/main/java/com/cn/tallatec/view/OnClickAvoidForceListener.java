/*
 * Click listener that passes a click to onClickAvoidForce only when at least CLICK_INTERVAL ms
 * have passed since the last accepted click.
 */
package com.cn.tallatec.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击: 距上次点击不到 CLICK_INTERVAL 毫秒的点击被丢弃
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {
	public static final long CLICK_INTERVAL = 500;
	/**
	 * Starting at -500 lets the first click through even at uptime 0.
	 */
	private long lastClickTime = -CLICK_INTERVAL;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// A dropped click does not reset the timer. Clicks at 1000, 1300 and 1600 ms give
		// accepted, dropped, accepted.
		if (now - lastClickTime >= CLICK_INTERVAL) {
			lastClickTime = now;
			onClickAvoidForce(v);
		}
	}

	public abstract void onClickAvoidForce(View v);
}
