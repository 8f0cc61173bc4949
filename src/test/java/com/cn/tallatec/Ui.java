package com.cn.tallatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.cn.tallatec.activity.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** what a user does on the screens: the next screen, a date picked, a row of a list */
public class Ui {

	/** the screen the activity started last, or null */
	public static Class<?> next(Activity activity) {
		// Peeks and leaves the intent queued, so open() can still take it afterwards.
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : shadowOf(intent).getIntentClass();
	}

	/** starts the screen that the activity started last, with its intent */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from) {
		// Takes the intent off the queue. Nothing started here means a null intent and a failure.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** taps a view a second after the last tap (quicker taps on one listener are dropped) */
	public static void tap(View view) {
		// Each tap moves the main looper's clock on by one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
	}

	/** the main tabs after a log-in, on the tab named */
	public static Activity mainTab(String name) {
		return mainTabScreen(name).get();
	}

	/** the main tabs after a log-in, on the tab named, with their lifecycle */
	public static ActivityController<MainTabActivity> mainTabScreen(String name) {
		// Started with no intent, as after a log-in.
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		((TabHost) tabs.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(name);
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** picks a date in the date dialog on screen (month from 0) */
	public static void pickDate(int year, int month, int day) {
		// The latest dialog must be a DatePickerDialog, or the cast fails.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** chooses an item of the list dialog on screen */
	public static void chooseItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** drags a pull-to-refresh list down from its top (up = false) or up from its bottom (up = true) */
	public static void pull(View pull, boolean up) {
		long now = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge and moves 10 steps of 40 px: on an 800 px view a pull up
		// goes from 790 to 390.
		float from = up ? pull.getHeight() - 10 : 10, step = up ? -40 : 40;
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Each move is 1 ms after the one before, and the up comes 1 ms after the last move.
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, 50, from + i * step, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 11, MotionEvent.ACTION_UP, 50, from + 10 * step, 0));
	}

	/** does what a user does while the device has no network */
	public static void offline(Context context, Runnable action) {
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		action.run();
		// Puts back whatever was active before, null included.
		shadowOf(network).setActiveNetworkInfo(online);
	}

	/** pulls a list down from its first row (up = false) or up from its last (up = true) */
	public static void pull(View pull, ListView list, boolean up) {
		list.setSelection(up ? list.getAdapter().getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pull, up);
	}

	/** pulls a list until it holds count rows (a pull does nothing while the last one refreshes) */
	public static void pullUntil(View pull, ListView list, boolean up, int count) throws InterruptedException {
		// Pulls again on every turn until the count is reached. Gives up after 10 s.
		BackendRule.waitFor(() -> {
			if (list.getAdapter().getCount() != count) {
				pull(pull, list, up);
			}
			return list.getAdapter().getCount() == count;
		});
	}

	/** the view of a list's row, as the list would show it */
	public static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row each call, apart from the list's
		// own on-screen rows.
		return list.getAdapter().getView(position, null, list);
	}
}
