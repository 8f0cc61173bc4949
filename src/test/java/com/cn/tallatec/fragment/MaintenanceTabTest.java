/*
 * Tests the station list on the 运维 tab. It covers paging with a failed load-more, a pull down that
 * goes back to the first page, filtering by a city from the title popup, live search by name, and
 * opening MaintainDetail with the station's id and name as extras. cityPopup taps the title and
 * returns the list inside the newest popup. The second test empties the stations table and
 * destroys the tab activity inside backend.answersAfter.
 */
package com.cn.tallatec.fragment;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.MainTabActivity;
import com.cn.tallatec.activity.MaintainDetail;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTabTest {
	@Rule
	public BackendRule backend = new BackendRule();

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** opens the title's city popup and returns its list */
	private static ListView cityPopup(Activity tabs) {
		tabs.findViewById(R.id.tv_title).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Each call reopens the popup and looks up the list again, so counts from separate calls
		// can be compared.
		return (ListView) popup.getContentView().findViewById(R.id.listView);
	}

	@Test
	public void stationListPagesFiltersByCitySearchesAndOpensTheDetail() throws Exception {
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "123456"));
		Activity tabs = Ui.mainTab("运维");
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		// The first page holds 10 stations. A load-more made while the backend is unreachable
		// fails, and pulling again brings the list to 12.
		waitFor(() -> list.getAdapter().getCount() == 10);
		backend.unreachable(() -> Ui.pull(tabs.findViewById(R.id.list_powerstation), list, true));
		Ui.pullUntil(tabs.findViewById(R.id.list_powerstation), list, true, 12); // the page that failed
		// The list goes back to the top and the looper runs, so the next pull is a refresh, and
		// the refresh brings the count back to 10.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Ui.pull(tabs.findViewById(R.id.list_powerstation), false);
		waitFor(() -> list.getAdapter().getCount() == 10);

		ListView cities = cityPopup(tabs);
		assertEquals(4, cities.getAdapter().getCount()); // 所有城市, 南京, 苏州, 杭州
		// Row 2 of the popup filters the list to four stations and sets the title to 苏州市.
		cities.performItemClick(null, 2, 2);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("苏州市", text(tabs.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("园区厂房一期电站", text(Ui.row(list, 0), R.id.tv_stationName));
		assertEquals(4, cityPopup(tabs).getAdapter().getCount()); // not again after the reload

		Ui.tap(tabs.findViewById(R.id.ib_left));
		((EditText) tabs.findViewById(R.id.et_seacher)).setText("二期");
		ListView found = (ListView) tabs.findViewById(R.id.list_search);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		Intent detail = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MaintainDetail.class, shadowOf(detail).getIntentClass());
		// The extra's key is the lowercase "stationid", and for this match it holds "5".
		assertEquals("5", detail.getStringExtra("stationid"));
		((EditText) tabs.findViewById(R.id.et_seacher)).setText("无此电站");
		// Text that matches nothing must empty the result list rather than keep the earlier match.
		waitFor(() -> found.getAdapter().getCount() == 0);

		list.performItemClick(null, 0, 0);
		detail = shadowOf(tabs).getNextStartedActivity();
		// Row 0 of the city-filtered list is station 4, and both its id and its name are passed
		// on.
		assertEquals("4", detail.getStringExtra("stationid"));
		assertEquals("园区厂房一期电站", detail.getStringExtra("stationName"));
	}

	@Test
	public void leavingBeforeTheListArrivesIsNoCrash() throws Exception {
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "123456"));
		backend.server.data.get("stations").clear(); // nothing to list
		// A fresh tab activity is built after the stations have been cleared, so the 运维 tab has
		// nothing to list.
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		BackendRule.settle(); // the map tab's answers
		backend.answersAfter(() -> {
			((TabHost) tabs.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("运维");
			shadowOf(Looper.getMainLooper()).idle();
			tabs.pause().stop().destroy();
		});
	}
}
