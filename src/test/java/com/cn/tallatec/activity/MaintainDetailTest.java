/*
 * Exercises the station maintenance detail against the backend replacement: the combiner-box tab
 * it opens on, then the inverter, environment and statistics tabs, and the station info button.
 * open and tab are shared with other tests that start from this screen. Each page loads
 * asynchronously, so checks wait on the main looper before reading views.
 */
package com.cn.tallatec.activity;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.polling.PollingRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class MaintainDetailTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/** opens a station's maintenance detail as the maintenance list does */
	public static Activity open(String stationId, String name) {
		// Extras are keyed stationid and stationName, and the screen takes its title from
		// stationName, as the first test checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintainDetail.class);
		intent.putExtra("stationid", stationId);
		intent.putExtra("stationName", name);
		return Robolectric.buildActivity(MaintainDetail.class, intent).setup().get();
	}

	/** taps one of the four tabs and waits until its page shows the text view with id */
	public static TextView tab(Activity detail, int button, int id) throws InterruptedException {
		detail.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The id is looked up again on every check because the page's view may not exist yet, and
		// an empty text counts as not loaded.
		waitFor(() -> detail.findViewById(id) != null && ((TextView) detail.findViewById(id)).length() > 0);
		return (TextView) detail.findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the index-th child of the row's linear_menu strip, one cell per combiner box from left
	 * to right.
	 */
	private static String cell(View row, int index) {
		return ((TextView) ((LinearLayout) row.findViewById(R.id.linear_menu)).getChildAt(index)).getText().toString();
	}

	@Test
	public void boxesTabShowsEachBoxsReadingsAndTheHeaderScrollsTheRows() throws Exception {
		Activity detail = open("1", "城南工业园电站");
		assertEquals("城南工业园电站", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		ListView boxes = (ListView) detail.findViewById(R.id.lv_combinerbox);
		waitFor(() -> boxes.getAdapter().getCount() > 0);
		View head = detail.findViewById(R.id.head);
		assertEquals("#1汇流箱", cell(head, 0));
		assertEquals("#2汇流箱", cell(head, 1));
		// The count is written as 5 + 32; the checks below read row 0, the lightning-fault row,
		// row 4 for power and row 5.
		assertEquals(5 + 32, boxes.getAdapter().getCount());

		View thunder = Ui.row(boxes, 0);
		assertEquals("防雷故障", text(thunder, R.id.textView1));
		assertEquals("正常", cell(thunder, 0));
		assertEquals("故障", cell(thunder, 1));
		// The power cell is derived from voltage and current: 84,435 W, shown in kilowatts with
		// two decimals as 84.43.
		View power = Ui.row(boxes, 4);
		assertEquals("84.43", cell(power, 0)); // 650 V x 129.9 A
		assertEquals("8.2", cell(Ui.row(boxes, 5), 0));

		HorizontalScrollView rowScroll = (HorizontalScrollView) thunder.findViewById(R.id.horizontalScrollView1);
		// The row is built outside any list, so it is measured and laid out by hand at 300 px wide
		// to give its scroll view a size to scroll within.
		thunder.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		thunder.layout(0, 0, 300, 100);
		((HorizontalScrollView) head.findViewById(R.id.horizontalScrollView1)).scrollTo(120, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling the header to x = 120 moves this row's scroll view to the same position.
		assertEquals(120, rowScroll.getScrollX());
	}

	@Test
	public void invertersTabCountsThemByStatusAndAReloadDoesNotAddUp() throws Exception {
		Activity detail = open("1", "城南工业园电站");
		TextView num = tab(detail, R.id.bt_inverter, R.id.tv_num);
		// The count line is read only after it ends in the unit 台, so the numbers checked are the
		// loaded ones.
		waitFor(() -> num.getText().toString().endsWith("台"));
		assertEquals("逆变器总数：2台", num.getText().toString());
		assertEquals("正常：1台", ((TextView) detail.findViewById(R.id.tv_normal)).getText().toString());
		assertEquals("故障：1台", ((TextView) detail.findViewById(R.id.tv_error)).getText().toString());
		TextView all = (TextView) detail.findViewById(R.id.tv_quantityAll);
		// The lifetime total is kept so the reload can be checked for leaving it unchanged instead
		// of adding a second load on top.
		String lifetime = all.getText().toString();

		ListView list = (ListView) detail.findViewById(android.R.id.list);
		detail.findViewById(R.id.iv_reloadData).performClick();
		// A reload hides the list's parent at once and shows it again when the new answer is in.
		assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
		waitFor(() -> ((View) list.getParent()).getVisibility() == View.VISIBLE);
		assertEquals("逆变器总数：2台", num.getText().toString());
		assertEquals("正常：1台", ((TextView) detail.findViewById(R.id.tv_normal)).getText().toString());
		assertEquals(lifetime, all.getText().toString());

		assertEquals("NB-01", text(Ui.row(list, 1), R.id.tv_inverterName));
		assertEquals("正常", text(Ui.row(list, 1), R.id.tv_inverterState));
		// Clicking position 1 passes that row's name, NB-01, and inverter id 1 to the report
		// screen.
		list.performItemClick(null, 1, 1);
		Intent report = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReportActivity.class, shadowOf(report).getIntentClass());
		assertEquals("NB-01", report.getStringExtra("invertername"));
		assertEquals(1, report.getIntExtra("inverterID", -1));
	}

	@Test
	public void environmentTabShowsTheWeatherAndTheChartOfTheDayPicked() throws Exception {
		Activity detail = open("1", "城南工业园电站");
		TextView today = tab(detail, R.id.bt_temp, R.id.tv_todayWeacher);
		waitFor(() -> today.getText().toString().contains("℃"));
		// The weather text has two lines: the condition, then the low and high temperatures.
		assertEquals("晴\n2℃/12℃", today.getText().toString());
		assertEquals("风向：北风", ((TextView) detail.findViewById(R.id.tv_windDirection)).getText().toString());
		LineChartView chart = (LineChartView) detail.findViewById(R.id.chart);
		// One point per hour of the day, 24 in all.
		waitFor(() -> chart.getLineChartData().getLines().get(0).getValues().size() == 24);
		assertEquals(24f, temperatureAt(chart, 9), 0.01f);
		assertEquals("环境温度：5.0℃", ((TextView) detail.findViewById(R.id.tv_temp)).getText().toString());

		detail.findViewById(R.id.linear_selectDate).performClick();
		Ui.pickDate(2017, 0, 5);
		// The chart view is the same object after the date pick, so the wait is on its hour-9
		// value changing away from 24.
		waitFor(() -> temperatureAt(chart, 9) != 24f);
		assertEquals(19.2f, temperatureAt(chart, 9), 0.01f);
		assertEquals("2017-01-05", ((TextView) detail.findViewById(R.id.tv_date)).getText().toString());

		chart.performClick();
		// Tapping the chart opens the day chart with the picked date and the same 19.2 at hour 9.
		Activity dayChart = Ui.open(detail);
		assertEquals(ReportDetailActivity.class, dayChart.getClass());
		assertEquals("日期:  2017-01-05", ((TextView) dayChart.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(19.2f, temperatureAt((LineChartView) dayChart.findViewById(R.id.chart), 9), 0.01f);

		Ui.offline(detail, () -> {
			// Ui.tap is used here because the date row was already clicked earlier in this test.
			Ui.tap(detail.findViewById(R.id.linear_selectDate));
			Ui.pickDate(2017, 0, 6);
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // offline: no request, no loading left open
	}

	/**
	 * Returns -1 when the line has no point at that index, so a wait on it keeps polling instead
	 * of throwing.
	 */
	private static float temperatureAt(LineChartView chart, int hour) {
		List<PointValue> values = chart.getLineChartData().getLines().get(0).getValues();
		return values.size() > hour ? values.get(hour).getY() : -1;
	}

	@Test
	public void statisticsTabShowsTheGenerationAndOpensFaultsAndInspections() throws Exception {
		Activity detail = open("1", "城南工业园电站");
		TextView day = tab(detail, R.id.bt_report, R.id.tv_currentDayGeneration);
		assertEquals("259.6KWh", day.getText().toString());
		assertEquals("2059.1KWh", ((TextView) detail.findViewById(R.id.tv_lifetimeGeneration)).getText().toString());
		assertEquals("2052.92kg", ((TextView) detail.findViewById(R.id.tv_co2)).getText().toString());
		Activity other = open("2", "新区物流中心电站"); // its own inverters, its own figures
		// The second station's day generation must differ, so the figures shown depend on the
		// station id.
		assertNotEquals(day.getText().toString(), tab(other, R.id.bt_report, R.id.tv_currentDayGeneration).getText().toString());
		assertNotEquals("2059.1KWh", ((TextView) other.findViewById(R.id.tv_lifetimeGeneration)).getText().toString());

		detail.findViewById(R.id.linear_error_report).performClick();
		assertEquals(ErrorInfoListActivity.class, Ui.next(detail));
		// Ui.next only peeks, so the fault-list intent is consumed here to let the next check see
		// the inspection screen.
		shadowOf(detail).getNextStartedActivity();
		Ui.tap(detail.findViewById(R.id.linear_check));
		assertEquals(PollingRecordActivity.class, Ui.next(detail));
	}

	@Test
	public void topRightButtonOpensTheStationInfo() {
		Activity detail = open("2", "新区物流中心电站");
		detail.findViewById(R.id.ib_right).performClick();
		Intent info = shadowOf(detail).getNextStartedActivity();
		// The info screen gets the detail's station id, 2, under the same stationid key.
		assertEquals(PowerStationInfoActivity.class, shadowOf(info).getIntentClass());
		assertEquals("2", info.getStringExtra("stationid"));
	}
}
