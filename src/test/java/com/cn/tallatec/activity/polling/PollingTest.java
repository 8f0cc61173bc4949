/*
 * Exercises a station's inspection records. MaintainDetailTest.open selects a station, the record
 * screen lists its inspections, a row opens one inspection, and the add screen uploads a new one.
 * The upload test fills in fields and supplies a photo through receiveResult, using a temp file
 * copied from the fake server's images. It then checks the last inspection the server stored for
 * that station. A failed refresh is simulated once with an unreachable backend and once with the
 * device offline, and each is followed by pulls until the new row shows. An unknown station id
 * gets the server's refusal toast.
 */
package com.cn.tallatec.activity.polling;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.MaintainDetailTest;
import com.cn.tallatec.activity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {
	@Rule
	public BackendRule backend = new BackendRule();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void recordListsThisYearsInspectionsAndARowShowsItsDetail() throws Exception {
		// Opening station 1 first matters, because the record and add screens are later built with
		// no intent and still show that station, so they read what open left behind.
		Activity detail = MaintainDetailTest.open("1", "城南工业园电站");
		// This switches the detail to its report tab, whose linear_check row opens the inspection
		// record.
		MaintainDetailTest.tab(detail, R.id.bt_report, R.id.tv_currentDayGeneration);
		detail.findViewById(R.id.linear_check).performClick();
		Activity record = Ui.open(detail);
		ListView list = (ListView) record.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Only the end of the row's result text is fixed. The text before it comes from the
		// screen.
		assertTrue(((TextView) Ui.row(list, 0).findViewById(R.id.tv_result)).getText().toString().endsWith("组件清洗后正常"));

		list.performItemClick(null, 0, 0);
		Activity inspection = Ui.open(record);
		waitFor(() -> text(inspection, R.id.tv_weather).length() > 0);
		assertEquals("3号阵列组件有遮挡", text(inspection, R.id.tv_panelStatus));
		// The inspection shows two entries in flow_component and hides view_box.
		assertEquals(2, ((ViewGroup) inspection.findViewById(R.id.flow_component)).getChildCount());
		assertEquals("正常", text(inspection, R.id.tv_confluxStatus));
		assertEquals(View.GONE, inspection.findViewById(R.id.view_box).getVisibility());
	}

	@Test
	public void anInspectionAddedIsStoredAndShowsInTheRecord() throws Exception {
		MaintainDetailTest.open("1", "城南工业园电站");
		ActivityController<PollingRecordActivity> record = Robolectric.buildActivity(PollingRecordActivity.class).setup();
		ListView list = (ListView) record.get().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		record.get().findViewById(R.id.ib_right).performClick();
		// The record is stopped before the add screen opens, so its restart at the end resumes it
		// and reloads the list to two rows.
		record.pause().stop();
		Activity add = Ui.open(record.get());

		Ui.tap(add.findViewById(R.id.component_view2));
		((EditText) add.findViewById(R.id.et_panelException)).setText("组件破损");
		Ui.tap(add.findViewById(R.id.iv_01_component));
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), backend.server.images.get("station1a.png"));
		// The picker is answered by hand: the intent it started gets RESULT_OK and the file URI of
		// a temp PNG holding the server's station1a.png bytes.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		Ui.tap(add.findViewById(R.id.bt_add));
		((EditText) add.findViewById(R.id.et_otherResult)).setText("已报修");
		Ui.tap(add.findViewById(R.id.bt_upload));
		waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());

		// The new inspection is the last row stored for station 1. The test never types a
		// temperature, so the "21" is filled in by the app or the backend.
		List<Map<String, Object>> stored = backend.server.rows("inspections", "stationId", 1);
		Map<String, Object> inspection = stored.get(stored.size() - 1);
		assertEquals("组件破损", inspection.get("panelException"));
		assertEquals("21", inspection.get("temperature"));
		assertEquals(1, ((List<?>) inspection.get("panelImages")).size());
		// Stored numbers come back as Long, hence 1L rather than 1.
		assertEquals(1L, inspection.get("confluxStatus"));

		record.restart().start().resume();
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void aRefreshThatFailedOrWasOfflineCanBePulledAgain() throws Exception {
		MaintainDetailTest.open("1", "城南工业园电站");
		Activity record = Robolectric.setupActivity(PollingRecordActivity.class);
		ListView list = (ListView) record.findViewById(android.R.id.list);
		View pull = record.findViewById(R.id.list_data);
		waitFor(() -> list.getAdapter().getCount() == 1);
		List<Map<String, Object>> inspections = backend.server.data.get("inspections");
		// Inspection 1 is copied as a template for the rows added below, so the seeded row itself
		// is never changed.
		Map<String, Object> first = new LinkedHashMap<String, Object>(backend.server.find("inspections", "id", 1));

		// The first refresh fails while the backend is unreachable. The row is only added
		// afterwards, so reaching two rows proves a later pull worked.
		backend.unreachable(() -> Ui.pull(pull, list, false));
		inspections.add(inspection(first, 10));
		Ui.pullUntil(pull, list, false, 2);

		// The same check is made with the device offline, and row 11 brings the count to three.
		Ui.offline(record, () -> Ui.pull(pull, list, false));
		inspections.add(inspection(first, 11));
		Ui.pullUntil(pull, list, false, 3);
	}

	/**
	 * Copies the row and changes only its id, so the template map stays the same between uses.
	 */
	private static Map<String, Object> inspection(Map<String, Object> like, long id) {
		Map<String, Object> inspection = new LinkedHashMap<String, Object>(like);
		inspection.put("id", id);
		return inspection;
	}

	@Test
	public void anInspectionForNoStationIsRefused() throws Exception {
		// Station 99 is opened with an empty name and has no row on the server, which answers the
		// upload with 电站不存在.
		MaintainDetailTest.open("99", "");
		Activity add = Robolectric.setupActivity(UploadPollingActivity.class);
		Ui.tap(add.findViewById(R.id.bt_upload));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("电站不存在", ShadowToast.getTextOfLatestToast());
	}
}
