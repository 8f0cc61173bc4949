/*
 * Tests the map tab of the main screen against the in-memory backend of BackendRule. Each test
 * logs in through LoginTest and opens the tab with openMap, which also sets the shared fields
 * tabScreen and tabs, so openMap must run before choose or any use of those fields. Markers are
 * found by walking the views in the MapView's first child and reading the drawable resource each
 * ImageView was created from. The tests cover filtering by station status, the info window,
 * search, the chosen city, the location fix with the corner button, and the update offer through
 * to the install intent.
 */
package com.cn.tallatec.fragment;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.MainTabActivity;
import com.cn.tallatec.activity.PowerStationInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginTest;
import com.cn.tallatec.activity.search.SearchActivity;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.service.UpdateAppService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Controller of the main tab screen opened last by openMap; the city test pauses and resumes
	 * it so the tab reloads its stations.
	 */
	private ActivityController<MainTabActivity> tabScreen;
	private Activity tabs;

	/** logs in and opens the map tab, once its markers are on the map */
	private MapView openMap(String account) throws InterruptedException {
		// All accounts here log in with password 123456; the wait ensures the main tabs are up
		// before the map tab is opened.
		LoginTest.waitForMainTabs(LoginTest.logIn(account, "123456"));
		tabScreen = Ui.mainTabScreen("电站");
		tabs = tabScreen.get();
		MapView map = (MapView) tabs.findViewById(R.id.bmapView);
		// Stations arrive asynchronously from the backend, so the map is returned only once at
		// least one station marker is on it; counts in the tests therefore start after the first
		// load.
		waitFor(() -> markers(map, 0).size() > 0);
		return map;
	}

	/** the marker views on the map with the icon given (0: any station icon) */
	private static List<View> markers(MapView map, int icon) {
		List<View> found = new ArrayList<View>();
		// Child 0 of the MapView holds the markers, the info window and the position icon; child 1
		// is the corner button tapped in the location test.
		ViewGroup layer = (ViewGroup) map.getChildAt(0);
		for (int i = 0; i < layer.getChildCount(); i++) {
			View view = layer.getChildAt(i);
			// Children that are not ImageViews, such as the info window, get 0 and so match no
			// icon.
			int shown = view instanceof ImageView ? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() : 0;
			// Icon 0 matches only the three station icons, so the position icon never counts as a
			// station. With two normal, one exception and one error marker, markers(map, 0) gives
			// 4.
			if (icon == 0 ? shown == R.drawable.icon_mark_normal || shown == R.drawable.icon_mark_error
					|| shown == R.drawable.icon_mark_exception : shown == icon) {
				found.add(view);
			}
		}
		return found;
	}

	@Test
	public void markersShowTheStationsByStatusAndOpenTheirInfo() throws Exception {
		MapView map = openMap("lisi");
		// Of lisi's four stations two are normal and one is an exception, so the fourth carries
		// the error icon, which the bt_error filter below confirms.
		assertEquals(4, markers(map, 0).size());
		assertEquals(2, markers(map, R.drawable.icon_mark_normal).size());
		assertEquals(1, markers(map, R.drawable.icon_mark_exception).size());

		// The filter buttons are hidden until ib_function_open is tapped.
		tabs.findViewById(R.id.ib_function_open).performClick();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.bt_error).getVisibility());
		tabs.findViewById(R.id.bt_error).performClick();
		assertEquals(1, markers(map, 0).size());
		assertEquals(R.drawable.icon_mark_error, shadowOf(((ImageView) markers(map, 0).get(0)).getDrawable()).getCreatedFromResId());
		tabs.findViewById(R.id.bt_all).performClick();
		assertEquals(4, markers(map, 0).size());

		// The info window is placed inside the map's layer, which is why its text views are looked
		// up on the map rather than on the activity.
		markers(map, 0).get(0).performClick();
		View info = map.findViewById(R.id.bt_showDetail);
		assertEquals("电站：城南工业园电站", ((TextView) map.findViewById(R.id.textView1)).getText().toString());
		assertEquals("状态：正常", ((TextView) map.findViewById(R.id.textView2)).getText().toString());
		info.performClick();
		// getNextStartedActivity takes the intent off the queue, so each started screen is checked
		// once.
		Intent detail = shadowOf(tabs).getNextStartedActivity();
		assertEquals(PowerStationInfoActivity.class, shadowOf(detail).getIntentClass());
		assertEquals("1", detail.getStringExtra("stationid"));
	}

	@Test
	public void searchListsMatchingStationsAndMovesTheMapToTheOneChosen() throws Exception {
		MapView map = openMap("admin");
		tabs.findViewById(R.id.iv_search).performClick();
		((EditText) tabs.findViewById(R.id.et_seacher)).setText("余杭");
		ListView found = (ListView) tabs.findViewById(R.id.list_search);
		// Results load asynchronously; the query must give exactly two stations before the first
		// row is chosen.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
		found.performItemClick(Ui.row(found, 0), 0, 0);
		// The centre is checked to within 0.001 degrees after choosing the first result.
		assertEquals(30.42, map.getMap().getMapStatus().target.latitude, 0.001);
		assertEquals(120.30, map.getMap().getMapStatus().target.longitude, 0.001);

		((EditText) tabs.findViewById(R.id.et_seacher)).setText("无此电站");
		// A query with no match leaves the adapter in place but empty.
		waitFor(() -> found.getAdapter().getCount() == 0);
	}

	@Test
	public void aCityChosenShowsOnlyItsStationsAlsoAtTheNextStartAndAllShowsThemAgain() throws Exception {
		MapView map = openMap("lisi");
		// Position 2 is the second city, since row 0 is 全部.
		choose(2, "苏州市");
		// Pausing and resuming makes the tab apply the stored city, leaving two markers.
		tabScreen.pause().resume();
		assertEquals("苏州市", ((TextView) tabs.findViewById(R.id.tv_cityName)).getText().toString());
		assertEquals(2, markers(map, 0).size());
		// A fresh main tab screen reads the city saved through DE, so it shows the same two
		// stations.
		MapView next = (MapView) Ui.mainTab("电站").findViewById(R.id.bmapView); // the next start
		waitFor(() -> markers(next, 0).size() > 0);
		assertEquals(2, markers(next, 0).size());

		choose(0, "全部");
		tabScreen.pause().resume();
		assertEquals(4, markers(map, 0).size());
	}

	/** taps the city name and chooses the city at position in SearchActivity */
	private void choose(int position, String city) throws InterruptedException {
		Ui.tap(tabs.findViewById(R.id.tv_cityName));
		Activity search = Ui.open(tabs);
		assertEquals(SearchActivity.class, search.getClass());
		ListView cities = (ListView) search.findViewById(R.id.lv_searchlist);
		waitFor(() -> cities.getAdapter().getCount() == 4); // 全部 and three cities
		// The row view is passed as null; only the position matters to the list's click handling
		// here.
		cities.performItemClick(null, position, position);
		assertEquals(city, DE.getCity(search));
		assertEquals(true, search.isFinishing());
	}

	@Test
	public void myLocationFixCentresTheMapAndTheCornerButtonReturnsThere() throws Exception {
		// These properties are read when location starts, so they are set before openMap; the
		// finally block clears them so later tests get the default fix.
		System.setProperty("location.latitude", "31.30");
		System.setProperty("location.longitude", "120.60");
		try {
			MapView map = openMap("lisi");
			// The fix is delivered on the main looper after start, so the test waits for exactly
			// one position icon.
			waitFor(() -> markers(map, R.drawable.icon_position).size() == 1);
			assertEquals(31.30, map.getMap().getMapStatus().target.latitude, 0.0001);
			assertEquals(120.60, map.getMap().getMapStatus().target.longitude, 0.0001);

			// Moving the centre to 30, 120 first means the corner button has to move it back for
			// the checks below to pass.
			map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30, 120)));
			Ui.tap(map.getChildAt(1)); // back to my position
			assertEquals(31.30, map.getMap().getMapStatus().target.latitude, 0.0001);
			assertEquals(120.60, map.getMap().getMapStatus().target.longitude, 0.0001);
		} finally {
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
		}
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedAndNoneOtherwise() throws Exception {
		openMap("lisi");
		// settle lets pending backend work finish, so a null offer means no update was offered,
		// not one still on its way.
		BackendRule.settle();
		assertNull(updateOffer());

		// The versions are copied before the list is cleared so they can be put back together with
		// the newer version.
		List<Map<String, Object>> versions = new ArrayList<Map<String, Object>>(backend.server.data.get("versions"));
		backend.server.data.get("versions").clear(); // the check is refused
		openMap("lisi");
		BackendRule.settle();
		// The new version 1.1 carries as its package the Base64 of the bytes of "new package",
		// which the install check below reads back.
		Map<String, Object> version = new LinkedHashMap<String, Object>();
		version.put("verId", 2L);
		version.put("versionNum", "1.1");
		version.put("versionDesc", "地图可以按城市筛选");
		version.put("apk", Base64.getEncoder().encodeToString("new package".getBytes()));
		versions.add(version);
		backend.server.data.get("versions").addAll(versions);
		BackendRule.settle();
		assertNull(updateOffer()); // a refused check is not asked again
		// A third start checks again and now finds version 1.1.
		openMap("lisi");
		waitFor(() -> updateOffer() != null);
		Dialog offer = updateOffer();
		assertEquals("新版本：1.1", ((TextView) offer.findViewById(R.id.tv_versionNum)).getText().toString());
		assertEquals("地图可以按城市筛选", ((TextView) offer.findViewById(R.id.tv_uploadContent)).getText().toString());
		// Accepting the offer starts UpdateAppService from the application context, not from the
		// activity.
		offer.findViewById(R.id.bt_upload).performClick();

		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateAppService.class.getName(), download.getComponent().getClassName());
		// Robolectric records started services without running them, so the test builds the
		// service from the recorded intent and delivers one start command with flags 0 and start
		// id 1.
		Robolectric.buildService(UpdateAppService.class, download).create().startCommand(0, 1);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The file handed to the installer must hold exactly the decoded package bytes.
		assertEquals("new package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected once the download has finished.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	/** the update dialog on screen, or null */
	private static Dialog updateOffer() {
		// The latest dialog may be dismissed or of another kind; only a showing dialog with the
		// version field counts as the offer.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_versionNum) != null ? dialog : null;
	}

}
