/*
 * Tests PowerStationMalfunction, a pager with an unhandled page and a handled page, each holding a
 * ListView. The lists are reached through the fragment tag that the pager adapter gives each page.
 * One test follows a fault from the unhandled list into its detail screen and submits the handling
 * popup. It then checks the fake server's row and, after the list activity resumes, the counts on
 * both pages. Another test seeds enough faults to need a second page, makes the first load-more
 * fail and pulls until it succeeds. The last test tears the activity down before its answers
 * arrive.
 */
package com.cn.tallatec.activity.malfunction;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MalfunctionTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/** the list of the faults page (0 or 1) */
	private static ListView page(PowerStationMalfunction faults, int position) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". Position 0
		// is the unhandled list and 1 the handled list, as the counts in the first test show.
		return (ListView) faults.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView()
				.findViewById(android.R.id.list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void anUnhandledFaultHandledInThePopupMovesToTheHandledList() throws Exception {
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "123456"));
		Activity tabs = Ui.mainTab("运维");
		tabs.findViewById(R.id.ib_right).performClick();
		ActivityController<PowerStationMalfunction> controller = Robolectric.buildActivity(PowerStationMalfunction.class,
				shadowOf(tabs).getNextStartedActivity()).setup();
		PowerStationMalfunction faults = controller.get();
		ListView unhandled = page(faults, 0), handled = page(faults, 1);
		// The seeded data gives two faults in each state.
		waitFor(() -> unhandled.getAdapter().getCount() == 2 && handled.getAdapter().getCount() == 2);
		assertEquals("未处理", ((Button) faults.findViewById(R.id.bt_hasDeal)).getText().toString());
		// Tapping bt_noDeal moves the pager to page 1, the handled list, whose newest row comes
		// first.
		Ui.tap(faults.findViewById(R.id.bt_noDeal));
		assertEquals(1, ((ViewPager) faults.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("处理内容：更换防雷模块", text(Ui.row(handled, 0), R.id.tv_content));

		unhandled.performItemClick(null, 0, 0);
		// The list is paused and stopped before the detail opens, so the later restart goes
		// through its resume path, and that path is what brings the counts up to date.
		controller.pause().stop();
		Activity detail = Ui.open(faults);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_exStatusTxt).length() > 0);
		assertEquals("未处理", text(detail.getWindow().getDecorView(), R.id.tv_exStatusTxt));
		assertEquals("新区物流中心电站", text(detail.getWindow().getDecorView(), R.id.tv_stationName));

		detail.findViewById(R.id.bt_upload).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Confirming with nothing typed is refused with a toast, and the popup can be reopened
		// afterwards.
		popup.getContentView().findViewById(R.id.tv_ensure).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请填写处理人和处理内容", ShadowToast.getTextOfLatestToast());

		// Only the content is typed, yet the server's dealUser must equal the name that login
		// stored, so the popup supplies the handler itself.
		Ui.tap(detail.findViewById(R.id.bt_upload));
		((EditText) popup.getContentView().findViewById(R.id.et_content)).setText("合上断路器");
		popup.getContentView().findViewById(R.id.tv_ensure).performClick();
		waitFor(detail::isFinishing);
		// exId 4 is the fault that sat in row 0 of the unhandled list and was tapped above.
		assertEquals("王工", backend.server.find("faults", "exId", 4).get("dealUser"));
		assertEquals("合上断路器", backend.server.find("faults", "exId", 4).get("dealContent"));

		controller.restart().start().resume();
		// After the resume, one fault is left unhandled and the handled list has three, with the
		// new one on top.
		waitFor(() -> unhandled.getAdapter().getCount() == 1 && handled.getAdapter().getCount() == 3);
		assertEquals("处理内容：合上断路器", text(Ui.row(handled, 0), R.id.tv_content));
	}

	@Test
	public void aPageOfFaultsThatFailedToLoadIsAskedForAgain() throws Exception {
		for (long exId = 100; exId < 180; exId++) { // 42 of each state, 40 a page
			// exStatus is 1 + exId % 2, so exId 100 copies a status-1 fault and 101 a status-2
			// fault. The 80 ids from 100 to 179 split evenly, 40 to each state.
			Map<String, Object> fault = new LinkedHashMap<String, Object>(backend.server.find("faults", "exStatus", 1 + exId % 2));
			fault.put("exId", exId);
			// The copy is changed and added, so the seeded row it came from stays as it was.
			backend.server.data.get("faults").add(fault);
		}
		PowerStationMalfunction faults = Robolectric.setupActivity(PowerStationMalfunction.class);
		ListView unhandled = page(faults, 0), handled = page(faults, 1);
		waitFor(() -> unhandled.getAdapter().getCount() == 40 && handled.getAdapter().getCount() == 40);
		for (ListView list : new ListView[] { unhandled, handled }) {
			// The load-more pull is made while the backend is unreachable and so fails, then
			// pullUntil keeps pulling until the list holds all 42.
			backend.unreachable(() -> Ui.pull((View) list.getParent(), list, true));
			Ui.pullUntil((View) list.getParent(), list, true, 42);
		}
	}

	@Test
	public void leavingBeforeTheFaultsArriveIsNoCrash() throws Exception {
		// The empty table means any answer that does arrive brings no rows.
		backend.server.data.get("faults").clear(); // nothing to list
		// The whole lifecycle, up to destroy, runs inside backend.answersAfter, and the test
		// passes if nothing throws.
		backend.answersAfter(() -> Robolectric.buildActivity(PowerStationMalfunction.class).setup().pause().stop().destroy());
	}
}
