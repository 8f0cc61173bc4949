/*
 * Opens the station info screen by stationid and checks its labeled fields, photo pager and
 * insurance row for an insured and an uninsured station, then the toast for an unknown id. It also
 * checks that after this screen has been open, the main tabs still show a fully opaque title bar.
 */
package com.cn.tallatec.activity;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.login.LoginTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerStationInfoTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Sets only the stationid extra, and is visible to the other tests in this package.
	 */
	static Activity open(String stationId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerStationInfoActivity.class);
		intent.putExtra("stationid", stationId);
		return Robolectric.buildActivity(PowerStationInfoActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStationsDataAndPhotos() throws Exception {
		Activity info = open("1");
		// The name label starts with just its fixed prefix, so a longer text means the backend
		// answer has been shown.
		waitFor(() -> text(info, R.id.tv_stationName).length() > "电站名称：".length());
		assertEquals("电站名称：城南工业园电站", text(info, R.id.tv_stationName));
		assertEquals("装机容量：100kW", text(info, R.id.tv_capacity));
		assertEquals("运行状态：正常", text(info, R.id.tv_status));
		assertEquals("保险公司：平安财产保险", text(info, R.id.tv_insuranceCompany));
		assertEquals(View.VISIBLE, info.findViewById(R.id.insuranceCompany).getVisibility());
		// Two photos for station 1 in the pager.
		assertEquals(2, ((ViewPager) info.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void uninsuredStationHidesTheInsuranceAndAnUnknownOneIsRefused() throws Exception {
		Activity info = open("2");
		// Once station 2's insurance flag ends in 无, the insurance company row is hidden.
		waitFor(() -> text(info, R.id.tv_insuranceFlag).endsWith("无"));
		assertEquals(View.GONE, info.findViewById(R.id.insuranceCompany).getVisibility());
		assertEquals("运行状态：故障", text(info, R.id.tv_status));

		// Station 99 is not in the backend data, so the screen's only result is the error toast.
		open("99");
		waitFor(() -> "电站不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void itsFadedTitleLeavesTheTabsTitleBarsBlue() throws Exception {
		// The info screen is opened first and left running before the log-in and the main tabs.
		open("1");
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "123456"));
		Activity tabs = Ui.mainTab("运维");
		// 255 is full opacity on the Drawable alpha scale of 0 to 255.
		assertEquals(255, tabs.findViewById(R.id.layout_title).getBackground().getAlpha());
	}
}
