/*
 * Checks the station fault report opened from the statistics tab of the maintenance detail. Its
 * title joins the station name, it first lists the current month's faults, and picking another
 * month reloads the list, down to an empty month that shows the no-data hint. Counts and texts
 * come from the fresh backend data that the rule starts for each test.
 */
package com.cn.tallatec.activity;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorInfoListTest {
	@Rule
	public BackendRule backend = new BackendRule();

	@Test
	public void listsTheStationsFaultsOfTheMonthPicked() throws Exception {
		Activity detail = MaintainDetailTest.open("1", "城南工业园电站");
		// The statistics page has to show its day generation before its fault-report row is
		// tapped.
		MaintainDetailTest.tab(detail, R.id.bt_report, R.id.tv_currentDayGeneration);
		detail.findViewById(R.id.linear_error_report).performClick();
		Activity faults = Ui.open(detail);
		assertEquals("城南工业园电站故障报表", ((TextView) faults.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) faults.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2); // this month's
		assertEquals("逆变器 NB-02", ((TextView) Ui.row(list, 0).findViewById(R.id.textView1)).getText().toString());

		faults.findViewById(R.id.tv_date).performClick();
		// Months count from 0, so 0 is January and gives the 2017-01 label checked below.
		Ui.pickDate(2017, 0, 1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("2017-01", ((TextView) faults.findViewById(R.id.tv_date)).getText().toString());
		assertEquals("第3路电流偏低", ((TextView) Ui.row(list, 0).findViewById(R.id.textView6)).getText().toString());

		faults.findViewById(R.id.tv_date).performClick();
		// Month 4 is May 2016, which has no faults in the backend data, so the list empties and
		// the fail layout shows.
		Ui.pickDate(2016, 4, 1);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, faults.findViewById(R.id.linear_showFail).getVisibility());
		assertEquals(faults.getString(R.string.hint_nodata),
				((TextView) faults.findViewById(R.id.tv_showhintinfo)).getText().toString());
	}
}
