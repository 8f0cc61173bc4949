/*
 * Tests the screens reached from the 我的 tab and from settings against the in-memory backend of
 * BackendRule. openFromMyTab logs in, opens the tab, checks the name shown, taps one item and
 * returns the screen that opened. Tests read the screens after asynchronous loads with waitFor,
 * and several change or inspect backend.server data: rooftops are added, users' passwords and push
 * phones are checked, and the codes the server sent are read back. toastAfterTap isolates the
 * toast of a single tap so that a sequence of form submissions can each be checked.
 */
package com.cn.tallatec.fragment;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.SplashActivity;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.PowerStationInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginActivity;
import com.cn.tallatec.activity.login.LoginTest;
import com.cn.tallatec.activity.personalcenter.AboutMyActivity;
import com.cn.tallatec.activity.personalcenter.SettingActivity;
import com.cn.tallatec.activity.rooftop.UploadRoofTopActivity;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.utils.Md5Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/** logs in and opens the screen that the my tab's item opens */
	private Activity openFromMyTab(String account, int item) throws InterruptedException {
		LoginTest.waitForMainTabs(LoginTest.logIn(account, "123456"));
		Activity tabs = Ui.mainTab("我的");
		// The name in the tab must equal the one DE stored at login.
		assertEquals(DE.getUserName(tabs), text(tabs, R.id.tv_username));
		tabs.findViewById(item).performClick();
		return Ui.open(tabs);
	}

	/**
	 * Two overloads because Activity and View each declare findViewById without a common type.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String toastAfterTap(Activity activity, int id) throws InterruptedException {
		// Resetting first keeps a toast from an earlier step from ending the wait at once, so the
		// text returned belongs to this tap.
		ShadowToast.reset();
		Ui.tap(activity.findViewById(id));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void myInfoShowsTheLoggedInUsersData() throws Exception {
		Activity info = openFromMyTab("admin", R.id.view_myinfo);
		// The user's data loads asynchronously; an empty name means it has not arrived yet.
		waitFor(() -> text(info, R.id.tv_realName).length() > 0);
		assertEquals("王工", text(info, R.id.tv_realName));
		// The phone is shown with its last four digits masked.
		assertEquals("1380013****", text(info, R.id.tv_userPhone));
		assertEquals("运维主管", text(info, R.id.tv_job));
	}

	@Test
	public void myStationsListTheUsersStationsAndARowOpensItsInfo() throws Exception {
		Activity stations = openFromMyTab("lisi", R.id.view_myPowerStation);
		ListView list = (ListView) stations.findViewById(android.R.id.list);
		// lisi has four stations; the row at position 1 has station id 4, which its info screen
		// receives.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("园区厂房一期电站", text(Ui.row(list, 1), R.id.tv_name));
		list.performItemClick(null, 1, 1);
		Intent info = shadowOf(stations).getNextStartedActivity();
		assertEquals(PowerStationInfoActivity.class, shadowOf(info).getIntentClass());
		assertEquals("4", info.getStringExtra("stationid"));
	}

	@Test
	public void myStationsAskAgainForAPageThatFailedToLoad() throws Exception {
		Activity stations = openFromMyTab("admin", R.id.view_myPowerStation);
		ListView list = (ListView) stations.findViewById(android.R.id.list);
		// admin's first page fills ten rows.
		waitFor(() -> list.getAdapter().getCount() == 10);
		// With the backend unreachable the pull for the next page fails; the following pullUntil
		// has to reach 12 rows, so the failed page must be requested again.
		backend.unreachable(() -> Ui.pull(stations.findViewById(R.id.list_data), list, true));
		Ui.pullUntil(stations.findViewById(R.id.list_data), list, true, 12);
	}

	@Test
	public void myTeamListsTheTeamAndTheSearchButtonShowsAndHidesTheSearch() throws Exception {
		Activity team = openFromMyTab("admin", R.id.view_myTeam);
		ListView list = (ListView) team.findViewById(android.R.id.list);
		// Three team members; row 1 shows the name with its label.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("姓名：李四", text(Ui.row(list, 1), R.id.tv_name));
		// Each tap on ib_right toggles the search bar between VISIBLE and GONE.
		team.findViewById(R.id.ib_right).performClick();
		assertEquals(View.VISIBLE, team.findViewById(R.id.linear_search).getVisibility());
		team.findViewById(R.id.ib_right).performClick();
		assertEquals(View.GONE, team.findViewById(R.id.linear_search).getVisibility());
	}

	@Test
	public void myRooftopsShowTheirReviewStateAndARefusedOneItsReason() throws Exception {
		Activity roofs = openFromMyTab("admin", R.id.view_myRoofTop);
		ListView list = (ListView) roofs.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Rows come in backend order: refused, pending, then passed, each with its own status
		// icon.
		ImageView refused = (ImageView) Ui.row(list, 0).findViewById(R.id.iv_status);
		assertEquals(R.drawable.icon_rooftop_nopass, shadowOf(refused.getDrawable()).getCreatedFromResId());
		ImageView pending = (ImageView) Ui.row(list, 1).findViewById(R.id.iv_status);
		assertEquals(R.drawable.icon_rooftop_pre, shadowOf(pending.getDrawable()).getCreatedFromResId());
		ImageView passed = (ImageView) Ui.row(list, 2).findViewById(R.id.iv_status);
		assertEquals(R.drawable.icon_rooftop_pass, shadowOf(passed.getDrawable()).getCreatedFromResId());

		roofs.findViewById(R.id.ib_right).performClick();
		assertEquals(UploadRoofTopActivity.class, Ui.next(roofs));
		// Drops the upload screen's intent from the queue so that the row tap's intent is the next
		// one opened.
		shadowOf(roofs).getNextStartedActivity();
		list.performItemClick(null, 0, 0);
		Activity roof = Ui.open(roofs);
		waitFor(() -> text(roof, R.id.tv_state).length() > 0);
		assertEquals("未通过", text(roof, R.id.tv_state));
		assertEquals("江苏省南京市玄武区中山路3号", text(roof, R.id.tv_address));
		// For a refused rooftop, tapping the state row shows an alert whose message holds the
		// reason.
		roof.findViewById(R.id.linear_state).performClick();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(reason).getMessage().toString().contains("屋顶面积太小"));
	}

	@Test
	public void myRooftopsAskAgainForAPageThatFailedToLoad() throws Exception {
		// Adds eight copies of user 1's rooftop with roofIds 100 to 107; with admin's three
		// rooftops that gives 11, so the first page holds 10 and the second 1. Each copy is a new
		// map so the stored rooftop is not changed.
		for (int i = 0; i < 8; i++) {
			Map<String, Object> roof = new LinkedHashMap<String, Object>(backend.server.find("rooftops", "userId", 1));
			roof.put("roofId", 100 + i);
			backend.server.data.get("rooftops").add(roof);
		}
		Activity roofs = openFromMyTab("admin", R.id.view_myRoofTop);
		ListView list = (ListView) roofs.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		backend.unreachable(() -> Ui.pull(roofs.findViewById(R.id.list_data), list, true));
		Ui.pullUntil(roofs.findViewById(R.id.list_data), list, true, 11);
	}

	@Test
	public void changingThePasswordNeedsTheRightOneAndTwoEqualNewOnes() throws Exception {
		Activity settings = openFromMyTab("admin", R.id.view_setting);
		settings.findViewById(R.id.view_update_pwd).performClick();
		Activity password = Ui.open(settings);
		((EditText) password.findViewById(R.id.et_pwd)).setText("654321");
		((EditText) password.findViewById(R.id.et_newpwd)).setText("abc12345");
		((EditText) password.findViewById(R.id.et_repwd)).setText("abc1234");
		assertEquals("两次密码不一致!", toastAfterTap(password, R.id.bt_ok));
		((EditText) password.findViewById(R.id.et_repwd)).setText("abc12345");
		assertEquals("当前密码错误", toastAfterTap(password, R.id.bt_ok));

		((EditText) password.findViewById(R.id.et_pwd)).setText("123456");
		assertEquals("修改成功!", toastAfterTap(password, R.id.bt_ok));
		// A successful change sends the user back to login.
		assertEquals(LoginActivity.class, Ui.next(password));
		// The server stores the Md5Tools.parseStrToMd5L32 of the new password, not the plain text,
		// and logging in with the new password works.
		assertEquals(Md5Tools.parseStrToMd5L32("abc12345"), backend.server.find("users", "userId", 1).get("userPasswd"));
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "abc12345"));
	}

	@Test
	public void aPushPhoneIsBoundWithTheCodeSentToIt() throws Exception {
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "123456"));
		// Settings is built directly so the intent that returns to it can later be delivered to
		// this same screen through newIntent.
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
		Activity settings = screen.get();
		assertEquals("1380013****", text(settings, R.id.tv_phone));
		settings.findViewById(R.id.view_update_msg).performClick();
		Activity msg = Ui.open(settings);
		((EditText) msg.findViewById(R.id.et_phone)).setText("13800138000");
		// 13800138000 is the phone already bound to admin, so no code is sent for it.
		assertEquals("当前账户已绑定此手机号码！", toastAfterTap(msg, R.id.tv_getMsg));

		((EditText) msg.findViewById(R.id.et_phone)).setText("13912340000");
		Ui.tap(msg.findViewById(R.id.tv_getMsg));
		// The server records each code it sends under its phone number in codes.
		waitFor(() -> backend.server.codes.containsKey("13912340000"));
		String code = backend.server.codes.get("13912340000");
		((EditText) msg.findViewById(R.id.et_yzm)).setText(code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastAfterTap(msg, R.id.bt_ok));
		((EditText) msg.findViewById(R.id.et_yzm)).setText(code);
		assertEquals("配置成功", toastAfterTap(msg, R.id.bt_ok));
		assertEquals("13912340000", backend.server.find("users", "userId", 1).get("smsPhone"));

		Intent back = shadowOf(msg).getNextStartedActivity();
		assertEquals(SettingActivity.class, shadowOf(back).getIntentClass());
		// Delivering the return intent to the existing screen makes it show the new phone, masked
		// as 1391234****.
		screen.newIntent(back);
		assertEquals("1391234****", text(settings, R.id.tv_phone));
	}

	@Test
	public void theUpdateCheckInSettingsSaysWhenNothingIsNewer() throws Exception {
		Activity settings = openFromMyTab("admin", R.id.view_setting);
		settings.findViewById(R.id.view_update_check).performClick();
		// Waits until the latest dialog is the update dialog, recognised by its version field.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_versionNum) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.tv_versionNum)).getText().toString());
		// The expected text ends with a newline.
		assertEquals("当前已是最新版本\n", ((TextView) dialog.findViewById(R.id.tv_uploadContent)).getText().toString());
	}

	@Test
	public void logOutGoesBackToLoginAndSoDoesTheNextStart() throws Exception {
		Activity settings = openFromMyTab("admin", R.id.view_setting);
		settings.findViewById(R.id.bt_exit).performClick();
		assertEquals(LoginActivity.class, Ui.next(settings));
		// Logging out clears the login flag, which is why the next start below goes to login.
		assertEquals(false, DE.isLogin(settings));

		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		// Idling the main looper for SPLASH_TIME lets the splash screen pick its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
		assertEquals(LoginActivity.class, Ui.next(splash));
	}

	@Test
	public void aboutMyShowsTheNewsItemItIsGiven() throws Exception {
		// Opened directly with news id 1, without logging in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutMyActivity.class).putExtra(AboutMyActivity.NEWSID, "1");
		Activity about = Robolectric.buildActivity(AboutMyActivity.class, intent).setup().get();
		waitFor(() -> text(about, R.id.tv_titleTop).length() > 0);
		assertEquals("光伏扶贫项目新一批并网", text(about, R.id.tv_titleTop));
	}

	@Test
	public void aboutShowsTheBackendsPage() throws Exception {
		Activity about = openFromMyTab("admin", R.id.view_aboutUs);
		waitFor(() -> text(about, R.id.tv_title).length() > 0);
		assertEquals("关于我们", text(about, R.id.tv_title));
		WebView page = (WebView) about.findViewById(R.id.webView);
		// The page is loaded through loadDataWithBaseURL, so its data is checked for the expected
		// text.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("分布式光伏电站"));
	}
}
