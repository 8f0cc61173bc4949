/*
 * Drives the launch path with Robolectric: the guide pager on a first run, the splash and its
 * timed hand-off on later runs, and the splash's choice between login and the main tabs. Each test
 * reads which activity a screen started through its shadow, without running that activity. After
 * one guide screen has been set up and finished, the next guide screen forwards straight to the
 * splash.
 */
package com.cn.tallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.cn.tallatec.activity.MainTabActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginActivity;
import com.cn.tallatec.properties.DE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees the one after
	 * it, or null.
	 */
	private static Class<?> next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : shadowOf(intent).getIntentClass();
	}

	/**
	 * Sends a down and up pair at (10, 10) with one timestamp through dispatchTouchEvent, so the
	 * view's touch handling sees the tap, not only its click listener.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void firstLaunchShowsThreeGuidePagesThenTheMainTabs() {
		Activity flash = Robolectric.setupActivity(NewFlashActivity.class);
		ViewPager pager = (ViewPager) flash.findViewById(R.id.headViewPagers);
		View go = flash.findViewById(R.id.bt_gomain);
		// Three guide pages, and the button to the main tabs stays hidden until the last page is
		// reached.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, go.getVisibility());

		// Jumps to index 2 without animation, then idles the main looper so the page-change
		// callback can run and show the button.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, go.getVisibility());

		tap(go);
		assertEquals(MainTabActivity.class, next(flash));
		assertTrue(flash.isFinishing());
	}

	@Test
	public void nextLaunchGoesThroughTheSplashToLogin() {
		// Finishing one guide screen is what makes the next one forward to the splash instead of
		// showing the pages again.
		Robolectric.setupActivity(NewFlashActivity.class).finish();
		Activity flash = Robolectric.setupActivity(NewFlashActivity.class);
		assertEquals(SplashActivity.class, next(flash));

		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		// Nothing is started until the splash delay has passed on the paused main looper's clock.
		assertNull(next(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
		assertEquals(LoginActivity.class, next(splash));
	}

	@Test
	public void splashOpensTheMainTabsWhenLoggedIn() {
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		// The user id is stored after the splash is created but before its delay ends, so the
		// choice is made when the timer fires.
		DE.setUserId(splash, "1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
		assertEquals(MainTabActivity.class, next(splash));
	}
}
