/*
 * Checks the inverter report screen, whose day, month and year pages are fragments in a ViewPager,
 * each with a chart read back from its data. The shared report and page fields tell chart() which
 * fragment to look up, so showTab sets page before any chart is read. The tests also cover picking
 * dates, an offline pick, an end date before the start, and leaving the screen before the answers
 * arrive.
 */
package com.cn.tallatec.activity;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
	@Rule
	public BackendRule backend = new BackendRule();

	private ReportActivity report;

	private int page;

	/** the chart of the report page on screen */
	private View chart() {
		// Pager fragments are found by the tag android:switcher:<pager id>:<position>, where
		// position 0 is day, 1 is month and 2 is year.
		return report.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)
				.getView().findViewById(R.id.chart);
	}

	private float maxPower() {
		// Starts at -1, so a line with no points reads as below the 0 and 20 thresholds that the
		// waits use.
		float max = -1;
		for (PointValue value : ((LineChartView) chart()).getLineChartData().getLines().get(0).getValues()) {
			max = Math.max(max, value.getY());
		}
		return max;
	}

	private List<Column> columns() {
		return ((ComboLineColumnChartView) chart()).getComboLineColumnChartData().getColumnChartData().getColumns();
	}

	private void showTab(int button, int page) {
		this.page = page;
		Ui.tap(report.findViewById(button));
		// After the tap the looper runs one more second, so the pager can switch and the new page
		// can build its chart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void dayMonthAndYearTabsChartTheInvertersGeneration() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
		intent.putExtra("invertername", "NB-01");
		intent.putExtra("inverterID", 1);
		report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		assertEquals("NB-01日报表", ((TextView) report.findViewById(R.id.tv_title)).getText().toString());

		waitFor(() -> maxPower() > 0); // today, the day the report opens on
		assertEquals(22.2f, maxPower(), 0.1f);
		assertEquals(LocalDate.now().toString(), ((TextView) ((View) chart().getParent()).findViewById(R.id.tv_endDate)).getText().toString());
		// 18 × 20 + 1 = 361 points on the day line.
		assertEquals(18 * 20 + 1, ((LineChartView) chart()).getLineChartData().getLines().get(0).getValues().size());
		// The day page hides its start-date picker, so only the end date can be picked there.
		assertEquals(false, ((View) chart().getParent()).findViewById(R.id.linear_selectDate_start).isShown());
		((View) chart().getParent()).findViewById(R.id.linear_selectDate_end).performClick();
		// Month 8 is September, so this picks 2016-09-12.
		Ui.pickDate(2016, 8, 12);
		waitFor(() -> maxPower() > 20);
		assertEquals(29.6f, maxPower(), 0.1f);
		Ui.offline(report, () -> {
			Ui.tap(((View) chart().getParent()).findViewById(R.id.linear_selectDate_end));
			Ui.pickDate(2016, 8, 13);
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // offline: no request, no loading left open

		showTab(R.id.bt_report, 1);
		waitFor(() -> columns().size() == 7); // 2016-09 .. 2017-03
		assertEquals(182.1f, columns().get(0).getValues().get(0).getValue(), 0.1f);
		// The fifth month, index 4, is expected at 55% of the first: about 100.2, within 0.2.
		assertEquals(0.55f * 182.1f, columns().get(4).getValues().get(0).getValue(), 0.2f);

		showTab(R.id.bt_yearReport, 2);
		waitFor(() -> columns().size() == 10); // the last ten years
		// The last of the ten years, index 9, is expected at 75% of 182.1, about 136.6.
		assertEquals(0.75f * 182.1f, columns().get(9).getValues().get(0).getValue(), 0.2f);
	}

	@Test
	public void leavingBeforeTheReportsArriveIsNoCrash() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
		intent.putExtra("invertername", "NB-09");
		intent.putExtra("inverterID", 9); // no readings: each report answers with none
		// answersAfter runs the block while holding the server's lock, so the answers arrive only
		// after the screen is destroyed; the test passes if delivering them throws nothing.
		backend.answersAfter(() -> { // the screen is gone
			ActivityController<ReportActivity> screen = Robolectric.buildActivity(ReportActivity.class, intent).setup();
			report = screen.get();
			showTab(R.id.bt_yearReport, 2);
			screen.pause().stop().destroy();
		});
	}

	@Test
	public void monthReportRefusesAnEndBeforeTheStart() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
		intent.putExtra("invertername", "NB-01");
		intent.putExtra("inverterID", 1);
		report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		showTab(R.id.bt_report, 1);
		waitFor(() -> columns().size() == 7);
		((View) chart().getParent()).findViewById(R.id.linear_selectDate_end).performClick();
		// Month 5 is June 2016, before the month page's start, so the pick is refused with a toast
		// and the seven columns stay.
		Ui.pickDate(2016, 5, 1);
		assertEquals("结束日期要比开始日期大", ShadowToast.getTextOfLatestToast());
		assertEquals(7, columns().size());
	}
}
