/*
 * Shows yearly generation figures for one inverter as a combined bar-and-line chart over a chosen
 * range of years. initView reads the inverter id from the arguments, sets the range to the current
 * year and the nine before it, and requests the report. Taps on the date fields open a year
 * picker; choosing a valid end year requests again. The server callback fills datalist, data1
 * (line values) and data2 (bar values), then posts a message to MyHander, which rebuilds the chart
 * through resetData and generateData. The three lists are shared state: entry i of each belongs to
 * the same year.
 */
package com.cn.tallatec.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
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
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.ReportActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.DialogUtils;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YearReportFragment extends BaseFragment {
		private ComboLineColumnChartView chart;
		private ComboLineColumnChartData data;
		
		private boolean hasAxesNames = true;
		private boolean hasLines = true;
		private boolean hasPoints = true;
		private boolean hasLabels = false;
		private boolean isCubic = false;
		List<Float> data1=new ArrayList<Float>();       //月平均发电量
		List<Float> data2=new ArrayList<Float>();  //年总发电量
		private TextView tv_startDate, tv_endDate;
		/**
		 * Largest allowed gap between end and start year. The end year must be 1 to 10 years after
		 * the start: start Y with end Y+10 is accepted, Y+11 is rejected.
		 */
		private int maxYear=10;
		private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		private String startTime="2010";  
		/**
		 * Integer copy of startTime. initView replaces it with the current year minus nine, and
		 * dateListener replaces it when a start year is picked.
		 */
		private int startTime_year = 7;
		private String endTime="2016";  
		/**
		 * -1 means no inverter: getYearReportInfo sends no request while the id string is "-1".
		 */
		int inverterID = -1;
		private List<Map<String, Object>> datalist=new ArrayList<Map<String, Object>>();
		@Override
		public int layoutId() {
			return R.layout.fragment_yearreport;
		}

		@Override
		public void initView() {
			// Bundle.getInt returns 0 when the key is absent, so the arguments must carry
			// INVERTERID for a real id to be used.
			inverterID = getArguments().getInt(ReportActivity.INVERTERID);
			tv_startDate = (TextView) view.findViewById(R.id.tv_startDate);
			tv_endDate = (TextView) view.findViewById(R.id.tv_endDate);
			tv_startDate.setOnClickListener(listener);
			tv_endDate.setOnClickListener(listener);
			view.findViewById(R.id.linear_selectDate_start).setOnClickListener(listener);
			view.findViewById(R.id.linear_selectDate_end).setOnClickListener(listener);
			chart = (ComboLineColumnChartView) view.findViewById(R.id.chart);
			chart.setZoomEnabled(false);
			// 今天
			DateUtil.getCurrentDate();
			final Calendar c = Calendar.getInstance();
			int year=c.get(Calendar.YEAR);
			endTime=String.valueOf(year);
			// Nine years back makes the default range ten years inclusive, and the gap of 9 stays
			// within maxYear.
			startTime_year = year-9;
			startTime=startTime_year+"";
			tv_startDate.setText(startTime);
			tv_endDate.setText(endTime);
			
			getYearReportInfo(String.valueOf(inverterID), startTime, endTime);
			
		}

		// 表格图属性设置
		
		private void resetData() {
			// Rebuilds the whole chart from the current contents of datalist, data1 and data2.
			// With empty lists it draws an empty chart.
			generateData(data1,data2);
		}

		private void resetViewport() {
			// Reset viewport height range to (-20,2000)
			final Viewport v = new Viewport(chart.getMaximumViewport());
			v.bottom = -20;
			v.top = 2000;
			// You have to set max and current viewports separately.
			chart.setMaximumViewport(v);
			chart.setCurrentViewport(v);
			
		}

		private String getMonth(int day) {
			String dayStr = startTime_year + day + "    ";
			dayStr = "          " + dayStr;
			return dayStr;
		}
		private void generateData(List<Float> point1,List<Float> point2) {
			// Lines, bars and axis labels all use the list index as x, so point j sits over bar j
			// and under label j.
			data = new ComboLineColumnChartData(generateColumnData(), generateLineData());
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			for (int i = 0; i < datalist.size(); i++) {
				String years = StringUtil.getKeyValue(datalist.get(i).get("years"));
				
				// Each label is padded with spaces on both sides; the labels are drawn tilted.
				axisValues.add(new AxisValue(i).setLabel("             "+years + "        "));
			}
			Axis axisX = new Axis(axisValues);
			axisX.setMaxLabelChars(2);
			axisX.setHasTiltedLabels(true);
			Axis axisY = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX.setName("");
				axisY.setName(" ");
			}

			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);
			// With 0 decimal digits, HeightValueFormatter prints the right-axis values as whole
			// numbers.
			data.setAxisYRight(new Axis().setName(" ")
						.setMaxLabelChars(3).setFormatter(new HeightValueFormatter(0, 0, 0)));
				
			chart.setComboLineColumnChartData(data);
			resetViewport();
		}

		private LineChartData generateLineData() {
			List<Line> lines = new ArrayList<Line>();
			List<PointValue> values = new ArrayList<PointValue>();
			// One point per entry of data1, with x as the index and y as the monthly average.
			for (int j = 0; j < data1.size(); ++j) {
				values.add(new PointValue(j, (data1.get(j)).floatValue()));
			}

			Line line = new Line(values);
			line.setColor(ChartUtils.COLOR_GREEN);
			line.setCubic(isCubic);
			line.setHasLabels(hasLabels);
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);
			lines.add(line);

			LineChartData lineChartData = new LineChartData(lines);

			return lineChartData;

		}

		private ColumnChartData generateColumnData() {
			// One subcolumn per column, so each year gets a single bar of its data2 value in the
			// first ChartUtils colour.
			int numSubcolumns = 1;
			List<Column> columns = new ArrayList<Column>();
			List<SubcolumnValue> values;
			for (int i = 0; i < data2.size(); ++i) {
				values = new ArrayList<SubcolumnValue>();
				for (int j = 0; j < numSubcolumns; ++j) {
					values.add(new SubcolumnValue(data2.get(i), ChartUtils.COLORS[0]));
				}

				columns.add(new Column(values));
			}

			ColumnChartData columnChartData = new ColumnChartData(columns);
			return columnChartData;
		}	
    private static class HeightValueFormatter extends SimpleAxisValueFormatter {

        private int decimalDigits;
        private float sub;
        private float scale;
        public HeightValueFormatter(float scale, float sub, int decimalDigits) {
			this.scale=scale;
			this.sub=sub;
			this.decimalDigits = decimalDigits;
		}
		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value,int autoDecimalDigits) {
			float  scaledValue=value*1;
			return super.formatValueForAutoGeneratedAxis(formattedValue, scaledValue, decimalDigits);
        }
    } 
    
  //选择时间
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			// The row and its text view open the same picker. Flag "1" marks the start year and
			// "2" the end year; dateListener receives the flag back. The picker starts at the year
			// shown, which initView and dateListener always set as digits.
			switch (v.getId()) {
			case R.id.linear_selectDate_start:
			case R.id.tv_startDate:
				int year=Integer.valueOf(tv_startDate.getText().toString());
				DialogUtils.getInstance().showDatePickerDialog(2,getActivity(),year,"1", dateListener);
				break;
			case R.id.linear_selectDate_end:
			case R.id.tv_endDate:
				int years=Integer.valueOf(tv_endDate.getText().toString());
				DialogUtils.getInstance().showDatePickerDialog(2,getActivity(),years,"2", dateListener);
				break;
			default:
				break;
			}
		}
	};

	// 设置起止日期
	private DialogUtils.OnselectDateListener dateListener = new DialogUtils.OnselectDateListener() {
		public void updateDate(int myyear, int monthofyear, int dayOfMonth,String flag) {
			DecimalFormat mDecimalFormat = new DecimalFormat("00");
			// Picking a start year only stores it and does not reload. The report is requested
			// again only after a valid end year is chosen.
			if (flag.equals("1")) {// 开始时间
				startTime_year=myyear;
				startTime=myyear+"";
				tv_startDate.setText(startTime);
			} else {
				int startyear=Integer.valueOf(startTime);
				LogUtil.d("getMonthReportInfo", startyear+"-"+myyear);
				// Example with start Y: end Y gives a gap of 0 and the "must be larger" toast; end
				// Y+11 gives the max-range toast; end Y+5 updates the field and reloads.
				if(myyear-startyear>0){
					if(myyear-startyear<=maxYear){
						endTime=myyear+"";
						tv_endDate.setText(endTime);
						getYearReportInfo(String.valueOf(inverterID), startTime, endTime);
					}else{
						base.toastShow("最大支持查看"+maxYear+"年之内的数据");
					}
				}else{
					base.toastShow("结束年份要比开始年份大");
				}
			}
		}
	};	
	/**
	 * A Handler built with no arguments uses the looper of the thread that creates it, so messages
	 * run on the thread that constructs the fragment.
	 */
	private MyHander mhandler = new MyHander(this);

	private static class MyHander extends Handler {
		/**
		 * The weak reference keeps a queued message from holding the fragment. handleMessage drops
		 * the message once the fragment is collected or no longer added.
		 */
		WeakReference<YearReportFragment> mActivity;

		public MyHander(YearReportFragment ac) {
			mActivity = new WeakReference<YearReportFragment>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			YearReportFragment instance = mActivity.get();
			if (instance == null || !instance.isAdded()) return;
			switch (msg.what) {
			// -3 is sent after a successful parse. If the lists came back empty, it shows the
			// no-data toast and draws an empty chart.
			case -3:
				if (instance.data1!=null&&instance.data2!=null&& instance.data1.size()>0&& instance.data1.size()>0) {
					LogUtil.d("environmentTemp", instance.data1.toString() + "-");
					LogUtil.d("environmentTemp", instance.data2.toString() + "-");
					instance.resetData();
				} else {// 没有数据
					instance.base.toastShow(instance.getResources().getString(R.string.hint_nodata));
					instance.data1.clear();
					instance.data2.clear();
					instance.resetData();
				}
				break;
			// -2 means a failed or rejected request: it clears the values and draws an empty
			// chart.
			case -2:
				instance.data1.clear();
				instance.data2.clear();
				instance.resetData();
				break;
			}
		}
	}
	/**
	 * Description: 获取报表数据
	 */
	private synchronized void getYearReportInfo(final String inverterId,final String startDate,final String endDate) {
		 // Nothing is sent while offline or without an inverter, and the chart keeps what it
		 // showed before. The method synchronizes on the fragment instance.
		 if(NetworkUtil.isOnline(getActivity()) && !inverterId.equals("-1")) {
				STCJApi.getYearReportInfo(getActivity(),inverterId,startDate,endDate, new ServerCallback() {
					@Override
					public boolean serverCallback(String name, Object data, int code, String desc, String json,
							Map<String, Object> request_params) {
						LogUtil.d("getYearReportInfo", code+"-"+desc+"-"+data);
						try {
							if (data != null) {
								HashMap<String, Object> map = (HashMap<String, Object>) data;
								// Status 1000, compared as a string, marks success; any other
								// status takes the -2 path.
								if(StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))){
									List<Map<String, Object>> datas  = (List<Map<String, Object>>)map.get("listData");
									 // All three lists are cleared before refilling, so they hold
									 // only this response and stay index-aligned.
									 datalist.clear();
									 data1.clear();
									 data2.clear();
									 datalist.addAll(datas);
									 Map<String, Object> charData=new HashMap<String, Object>();
										for (int i = 0; i < datalist.size(); i++) {
												String period=StringUtil.getKeyValue(datalist.get(i).get("years") );
												// Keyed by year, so a later entry with the same year
												// replaces an earlier one.
												charData.put(period, datalist.get(i));  
												LogUtil.d("getYearReportInfo", period+"#");
												
												String  avgMonthGeneration=  StringUtil.getKeyValue(datalist.get(i).get("avgMonthGeneration"));//月平均发电量
									          	// An empty value becomes 0 so the indexes stay
									          	// aligned. A value that is not a number makes
									          	// Float.valueOf throw, which the catch below turns
									          	// into -2.
									          	if(avgMonthGeneration.isEmpty()){
									          		data1.add(0f);
									          	}else{
									          		data1.add(Float.valueOf(avgMonthGeneration));
									          	}
								          	
									          	
									          	String  yearGeneration=  StringUtil.getKeyValue(datalist.get(i).get("yearGeneration"));//年总发电量
									          	if(yearGeneration.isEmpty()){
									          		data2.add(0f);
									          	}else{
									          		data2.add(Float.valueOf(yearGeneration));
									          	}	
										}
										
									 LogUtil.d("getYearReportInfo", data1+"#"+data2);
									 // Drawing is not done here; it is posted to mhandler, which
									 // redraws from the lists just filled.
									 mhandler.sendEmptyMessage(-3);
								}else{
									Message msg = Message.obtain();
									msg.obj = map.get("resultMessage");
									mhandler.sendEmptyMessage(-2);
								}
							} else {
								// 获取失败
								Message msg = Message.obtain();
								msg.obj = getResources().getString(R.string.hint_fail);
								mhandler.sendEmptyMessage(-2);
							}
						} catch (Exception e) {
							// Any failure, such as a bad cast of the response or a bad number,
							// clears the chart through message -2.
							LogUtil.d("environmentTemp", e.toString() + "-");
							mhandler.sendEmptyMessage(-2);
						}
						return false;
					}
				});
		 }
	}
}
