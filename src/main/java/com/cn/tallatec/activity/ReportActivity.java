/*
 * Shows a three-page report screen for one inverter, plus a combo column-and-line chart. initView
 * reads the inverter ID and name from the launching Intent, hands the ID to the day, month and
 * year report fragments, and puts them in a ViewPager. The page index drives both the title suffix
 * and which of the three tab buttons is highlighted, so a button tap and a swipe end in the same
 * state. The chart is filled once with random values, and its x-axis labels come from the
 * startTime and endTime fields. Picking a date only rewrites the start or end TextView.
 */
package com.cn.tallatec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

import com.cn.tallatec.BaseFragmentActivity;
import com.cn.tallatec.fragment.DayReportFragment;
import com.cn.tallatec.fragment.MonthReportFragment;
import com.cn.tallatec.fragment.YearReportFragment;
import com.cn.tallatec.utils.DialogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseFragmentActivity {
	
	private ComboLineColumnChartData data;
	private ComboLineColumnChartView chart;
	private TextView tv_startDate,tv_endDate;

	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	private boolean hasLabels =false;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	private boolean pointsHaveDifferentColor;

	private ViewPager viewpager;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private Button bt_combinerBox,bt_report,bt_yearReport;

	private int numberOfLines = 1;
	private int maxNumberOfLines = 4;
	private String startTime="2016-9-5";
	private  String endTime="2016-9-15";
	private int numberOfPoints = 11;
	/**
	 * One row per possible line and one column per x position (4 x 11). It is sized from the two
	 * fields declared above it, so changing numberOfPoints later would not resize it. Only row 0
	 * is plotted while numberOfLines is 1.
	 */
	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

	List<Float> data1 ;
	List<Float> data2 ;

	private DayReportFragment dayReportFragment;
	private YearReportFragment yearReportFragment;
	private MonthReportFragment monthReportFragment;

	public static final String INVERTERID = "inverterID";
	public static final String INVERTERNAME = "invertername";
	String titleName="";

	@Override
	public int layoutId(){
		return R.layout.activity_report;
	}
	@Override
	public void initView() {
		titleName=getResources().getString(R.string.dayreport_title);
		// Stays -1 when there is no Intent or it lacks the extra. The fragments then receive -1 as
		// the inverter ID.
		int inverterID = -1;
		if(getIntent() != null){
			titleName=getIntent().getStringExtra(INVERTERNAME);
			inverterID = getIntent().getIntExtra(INVERTERID, -1);
		}
		viewpager=(ViewPager)findViewById(R.id.viewpager);

		Bundle bundle = new Bundle();
		bundle.putInt(INVERTERID, inverterID);
		dayReportFragment = new DayReportFragment();
		monthReportFragment = new MonthReportFragment();
		yearReportFragment = new YearReportFragment();
		// The same Bundle object is given to all three fragments, so each reads the same inverter
		// ID.
		dayReportFragment.setArguments(bundle);
		monthReportFragment.setArguments(bundle);
		yearReportFragment.setArguments(bundle);
		// The order of adds fixes the page indices (0 day, 1 month, 2 year), which onPageSelected
		// and the button listener both assume.
		fragmentList.add(dayReportFragment);
		fragmentList.add(monthReportFragment);
		fragmentList.add(yearReportFragment);

		bt_combinerBox=(Button) findViewById(R.id.bt_combinerBox);
		bt_report=(Button) findViewById(R.id.bt_report);
		bt_yearReport=(Button) findViewById(R.id.bt_yearReport);

		// Page 0 is shown first, so the title starts with the day-report suffix.
		title.setText(titleName+getResources().getString(R.string.dayreport_title));
		ib_right.setVisibility(View.INVISIBLE);
		tv_startDate=(TextView) findViewById(R.id.tv_startDate);
		tv_endDate=(TextView) findViewById(R.id.tv_endDate);

		// Generate some random values.
		chart = (ComboLineColumnChartView)findViewById(R.id.chart);
		chart.setZoomEnabled(false);
		for (int i = 0; i < maxNumberOfLines; ++i) {

			for (int j = 0; j < numberOfPoints; ++j) {
				// Each value falls in [5, 55).
				randomNumbersTab[i][j] = (float) Math.random() * 50f+5;
			}
		}

		generateData(data1,data2);
		tv_startDate.setOnClickListener(listener);
		tv_endDate.setOnClickListener(listener);
		bt_combinerBox.setOnClickListener(listener);
		bt_report.setOnClickListener(listener);
		bt_yearReport.setOnClickListener(listener);
		// Highlights the first button to match page 0, which the pager opens on.
		setNavigationBg(1);
		FragmentManager fragmentManager = getSupportFragmentManager();
		viewpager.setAdapter(new MyFragmentPagerAdapter(fragmentManager, fragmentList));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					title.setText(titleName+getResources().getString(R.string.dayreport_title));
				}else if(position==1){
					title.setText(titleName+getResources().getString(R.string.monthreport_title));
				}else if(position==2){
					title.setText(titleName+getResources().getString(R.string.yearreport_title));
				}
				// Page positions are 0-based, while setNavigationBg expects 1 to 3.
				setNavigationBg(position+1);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


	public void onReset(View view) {
		resetViewport();
	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> list;
		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
			super(fm);
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
	}

	private String getMonth(int day){
		String[] startTimes = startTime.split("-");
		String[] endTimes = endTime.split("-");
		String s = "";
		// Labels are built only when both dates share a month. Otherwise every label is empty.
		// Integer.valueOf throws NumberFormatException if a date part is not numeric.
		if(startTimes[1].equals(endTimes[1])){
			DecimalFormat df = new DecimalFormat("00");
			// Example with "2016-9-5" and day 3: month 9 becomes "09" and 5+3 becomes "08", giving
			// "09-08 ". The day is not wrapped at the month end, so a start of 9-25 and a day of
			// 10 gives "09-35 ".
			s =df.format(Integer.valueOf(startTimes[1]))+"-"+df.format(Integer.valueOf(startTimes[2])+day)+" ";
		}


		return s;
	}
	private void generateData(List<Float> point1,List<Float> point2) {
		// Column heights and line points come from separate random draws, so the bars and the line
		// do not match.
		data = new ComboLineColumnChartData(generateColumnData(), generateLineData());

		if (hasAxes) {
			List<AxisValue> axisValues = new ArrayList<AxisValue>();

			for (int i = 0; i < numberOfPoints; ++i) {
				// Axis value i lines up with column i and with the line point at x = i, so each
				// date label sits under its own column and point.
				axisValues.add(new AxisValue(i).setLabel(getMonth(i)));
			}
			Axis axisX = new Axis(axisValues);
			axisX.setMaxLabelChars(2);
			axisX.setHasTiltedLabels(true);
			Axis axisY = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX.setName(" ");
				axisY.setName("");
			}
			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);
		} else {
			data.setAxisXBottom(null);
			data.setAxisYLeft(null);
		}

		// The right axis shows the left scale multiplied by 50 with no decimals.
		data.setAxisYRight(new Axis().setName(" ").setMaxLabelChars(3).setFormatter(new HeightValueFormatter(0,0,0)));

		chart.setComboLineColumnChartData(data);
	}
	/**
	 * Generates columns data using {@link #numberOfPoints} variable.
	 * */
	private ColumnChartData generateColumnData() {
		int numSubcolumns = 1;
		int numColumns = numberOfPoints;
		// Column can have many subcolumns, here I use 1 subcolumn in each column.
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		for (int i = 0; i < numColumns; ++i) {

			values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < numSubcolumns; ++j) {
				// One subcolumn per column, with a height in [5, 55), drawn in the first color of
				// the ChartUtils palette.
				values.add(new SubcolumnValue((float) Math.random() * 50f+5, ChartUtils.COLORS[0]));
			}

			columns.add(new Column(values));
		}

		ColumnChartData columnChartData = new ColumnChartData(columns);


		return columnChartData;

	}



	/**
	 * Generates lines data using {@link #numberOfLines} and {@link #numberOfPoints} variables.
	 * */
	private LineChartData generateLineData() {
		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < numberOfLines; ++i) {

			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < numberOfPoints; ++j) {
				// Reads row i of randomNumbersTab, which initView must fill before generateData
				// runs.
				values.add(new PointValue(j, randomNumbersTab[i][j]));
			}

			Line line = new Line(values);
			line.setColor(ChartUtils.COLOR_GREEN);

			line.setCubic(isCubic);
			line.setHasLabels(hasLabels);
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);

			lines.add(line);
		}

		LineChartData lineChartData = new LineChartData(lines);
		return lineChartData;
	}

	private static class HeightValueFormatter extends SimpleAxisValueFormatter {
		private float scale, sub;
		private int decimalDigits;

		public HeightValueFormatter(float s, float sub, int digit) {
			this.scale = s;
			this.sub = sub;
			this.decimalDigits = digit;
		}

		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
			float v = value * 50;
			return super.formatValueForAutoGeneratedAxis(formattedValue, v, decimalDigits);
		}


	}
	private View.OnClickListener listener=new View.OnClickListener( ) {
		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_startDate:
					// The flag "1" or "2" is passed back in updateDate to tell which TextView gets
					// the picked date.
					DialogUtils.getInstance().showDatePickerDialog(ReportActivity.this, "1", dateListener);
					break;
				case R.id.tv_endDate:
					DialogUtils.getInstance().showDatePickerDialog(ReportActivity.this, "2", dateListener);
					break;
				case R.id.bt_combinerBox:
					setNavigationBg(1);
					// setCurrentItem also fires onPageSelected when the page actually changes, and
					// that updates the title.
					viewpager.setCurrentItem(0);

					break;
				case R.id.bt_report:
					setNavigationBg(2);
					viewpager.setCurrentItem(1);
					break;
				case R.id.bt_yearReport:
					setNavigationBg(3);
					viewpager.setCurrentItem(2);
					break;
			default:
				break;
			}
		}
	};
	private DialogUtils.OnselectDateListener dateListener =new DialogUtils.OnselectDateListener() {
		@Override
		public void updateDate(int myyear, int monthofyear, int dayOfMonth, String flag) {
			DecimalFormat df = new DecimalFormat("00");
			// Any flag other than "1" updates the end date. Only the text changes: startTime and
			// endTime, which drive the axis labels, keep their values, and the chart is not
			// regenerated.
			if (flag.equals("1"))
			{
				// The month gets 1 added and both parts are padded to two digits. For example,
				// year 2016, month 8 and day 5 give "2016-09-05".
				tv_startDate.setText(myyear+"-"+df.format(monthofyear+1)+"-"+df.format(dayOfMonth));
			} else
			{
				tv_endDate.setText(myyear+"-"+df.format(monthofyear+1)+"-"+df.format(dayOfMonth));
			}
		}
	};

	private void resetViewport() {
		// Reset viewport height range to (0,100)
		final Viewport v = new Viewport(chart.getMaximumViewport());
		// Copies the current maximum viewport, then forces y to 0–100 and x to 0–24, and applies
		// that as both the maximum and the visible range.
		v.bottom = 0;
		v.top = 100;
		v.left = 0;
		v.right = 24;
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);

	}

	/**
	 * 设置按钮背景图
	 * @param position
	 */
	private void setNavigationBg(int position){

		// Resets all three buttons to red text and their normal backgrounds first, so exactly one
		// is highlighted afterwards. A position outside 1–3 leaves all three normal.
		bt_combinerBox.setTextColor(getResources().getColor(R.color.red1));
		bt_report.setTextColor(getResources().getColor(R.color.red1));
		bt_yearReport.setTextColor(getResources().getColor(R.color.red1));
		bt_combinerBox.setBackgroundResource(R.drawable.shape_button_combinerbox_normal);
		bt_report.setBackgroundResource(R.drawable.shape_button_inverter_normal);
		bt_yearReport.setBackgroundResource(R.drawable.shape_button_report_normal);
		if(position==1){
			bt_combinerBox.setTextColor(getResources().getColor(R.color.white));
			bt_combinerBox.setBackgroundResource(R.drawable.shape_button_combinerbox_select);

		}else if(position==2){
			bt_report.setTextColor(getResources().getColor(R.color.white));
			bt_report.setBackgroundResource(R.drawable.shape_button_inverter_select);
		}else if(position==3){
			bt_yearReport.setTextColor(getResources().getColor(R.color.white));
			bt_yearReport.setBackgroundResource(R.drawable.shape_button_report_select);
		}
	}
}
