/*
 * Tests the three pages of the 热门 tab, which hold rooftops, hot stations and news. Each page is a
 * ListView inside a child fragment of FragmentHot. page opens the tab once and keeps the activity
 * in tabs. It then switches the pager, runs the main looper so the page fragment exists, and polls
 * until the list has rows. The tests open rows into detail screens and check fields, likes and
 * sharing against the fake server's data. They also make pulls fail, with the backend unreachable
 * or the device offline, before pulling again.
 */
package com.cn.tallatec.fragment;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.NewsInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.RoofPowerStationInfoActivity;
import com.cn.tallatec.activity.rooftop.HotRoofTopDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotTabTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * This is set on the first page call and reused, so every page in one test comes from the same
	 * activity.
	 */
	private FragmentActivity tabs;

	/** the list of the hot tab's page (0 rooftops, 1 stations, 2 news), once it has rows */
	private ListView page(int position) throws InterruptedException {
		tabs = tabs != null ? tabs : (FragmentActivity) Ui.mainTab("热门");
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		pager.setCurrentItem(position);
		// Running the looper lets the pager's fragment transaction finish, so the page's fragment
		// and view exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		FragmentHot hot = (FragmentHot) tabs.getSupportFragmentManager().findFragmentByTag("热门");
		// The page fragments belong to FragmentHot's child manager, tagged the way
		// FragmentPagerAdapter names its pages.
		View page = hot.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// The adapter may still be null while the first answer is on its way, so both conditions
		// are polled.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * For an activity, the view is looked up from its decor view, where the content views live.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void rooftopsListTheReviewedOnesAndARowOpensItsDetailAndItsStation() throws Exception {
		ListView roofs = page(0);
		assertEquals(3, roofs.getAdapter().getCount());
		assertEquals("屋顶类型：工商业屋顶", text(Ui.row(roofs, 2), R.id.tv_roofType));
		// Row 2 is a commercial rooftop, and this list hides its status icon.
		assertEquals(View.GONE, Ui.row(roofs, 2).findViewById(R.id.iv_status).getVisibility()); // no review state here

		// A null view is passed, so only the position and the id reach the list's click listener.
		roofs.performItemClick(null, 2, 2);
		Activity roof = Ui.open(tabs);
		assertEquals(HotRoofTopDetailActivity.class, roof.getClass());
		waitFor(() -> text(roof, R.id.tv_investType).length() > 0);
		assertEquals("合作开发", text(roof, R.id.tv_investType));
		assertEquals("江苏省南京市江宁区科技园路6号", text(roof, R.id.tv_address));
		// The detail pager holds two images.
		assertEquals(2, ((ViewPager) roof.findViewById(R.id.viewPager)).getAdapter().getCount());

		assertEquals("有", text(roof, R.id.tv_haveStation));
		Ui.tap(roof.findViewById(R.id.linear_stationflag));
		assertEquals(RoofPowerStationInfoActivity.class, Ui.next(roof));
		// The rooftop's station is passed on as the string extra stationId "1".
		assertEquals("1", shadowOf(roof).getNextStartedActivity().getStringExtra("stationId"));
	}

	@Test
	public void hotStationsListAndARowShowsItsFiguresAndItsRooftop() throws Exception {
		ListView stations = page(1);
		assertEquals(3, stations.getAdapter().getCount());
		assertEquals("科技园屋顶电站", text(Ui.row(stations, 0), R.id.tv_name));

		stations.performItemClick(null, 0, 0);
		Activity station = Ui.open(tabs);
		// The label starts as a bare prefix, so a length greater than the prefix means the
		// station's data has arrived.
		waitFor(() -> text(station, R.id.tv_stationName).length() > "电站名称：".length());
		assertEquals("电站名称：科技园屋顶电站", text(station, R.id.tv_stationName));
		assertEquals("本月发电：32400度", text(station, R.id.tv_station_month));
		assertEquals("本月收益：31752元", text(station, R.id.tv_shouyi_month));
		assertEquals("本年收益：305760元", text(station, R.id.tv_shouyi_year));

		assertEquals("有", text(station, R.id.tv_haveRoofTop));
		station.findViewById(R.id.linear_rooftopflag).performClick();
		assertEquals("1", shadowOf(station).getNextStartedActivity().getStringExtra("roofId"));
	}

	@Test
	public void newsLoadsPageByPageAndIsLikedReadAndShared() throws Exception {
		ListView news = page(2);
		assertEquals(10, news.getAdapter().getCount());
		// Selecting row 9, the last row of the first 10, and running the looper puts the list at
		// its bottom. A pull up there loads page 2, giving 12 rows.
		news.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		Ui.pull((View) news.getParent(), true);
		waitFor(() -> news.getAdapter().getCount() == 12);

		assertEquals("0", text(Ui.row(news, 0), R.id.tv_favourNum));
		Ui.row(news, 0).findViewById(R.id.iv_favour).performClick();
		// Liking from the row takes the count from 0 to 1, both on screen and in the server's
		// likeNumber.
		waitFor(() -> text(Ui.row(news, 0), R.id.tv_favourNum).equals("1"));
		assertEquals(1L, backend.server.find("news", "newsId", 1).get("likeNumber"));

		news.performItemClick(null, 0, 0);
		Activity detail = Ui.open(tabs);
		assertEquals(NewsInfoActivity.class, detail.getClass());
		waitFor(() -> text(detail, R.id.likeNumber).length() > 0);
		assertEquals("光伏扶贫项目新一批并网", text(detail, R.id.tv_titleTop));
		detail.findViewById(R.id.bt_addLike).performClick();
		// Liking again from the detail screen raises the count to 2 and shows like_success.
		waitFor(() -> text(detail, R.id.likeNumber).equals("2"));
		assertEquals(detail.getString(R.string.like_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2L, backend.server.find("news", "newsId", 1).get("likeNumber"));

		detail.findViewById(R.id.ib_right).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.iv_weixin).performClick();
		// Tapping iv_weixin closes the share popup and shows 成功.
		assertFalse(share.isShowing());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachListCanBePulledAgainAfterAPullThatFailed() throws Exception {
		// Each pair gives a page's table and its key column. A copy of the first row, keyed 100,
		// is added after the failed pull, so a later pull that works shows 3 + 1 = 4 rows.
		String[][] tables = { { "rooftops", "roofId" }, { "hotStations", "hstationId" } };
		for (int position = 0; position < 2; position++) {
			ListView list = page(position);
			BackendRule.settle(); // the next page's first load
			backend.unreachable(() -> Ui.pull((View) list.getParent(), list, false));
			Map<String, Object> row = new LinkedHashMap<String, Object>(backend.server.data.get(tables[position][0]).get(0));
			row.put(tables[position][1], 100L);
			backend.server.data.get(tables[position][0]).add(row);
			Ui.pullUntil((View) list.getParent(), list, false, 4);
		}

		ListView news = page(2);
		backend.unreachable(() -> Ui.pull((View) news.getParent(), news, true));
		Ui.pullUntil((View) news.getParent(), news, true, 12); // the page that failed
		// A refresh made offline is refused, and the later refresh replaces the 12 rows with the
		// first 10.
		Ui.offline(tabs, () -> Ui.pull((View) news.getParent(), news, false));
		Ui.pullUntil((View) news.getParent(), news, false, 10); // page 1 again
	}
}
