/*
 * Shows a daily line chart for one inverter and reloads it from the server after a date pick and
 * on a repeating timer. initView reads the inverter ID, sets the end date to today, sends the
 * first request, starts the timer and draws the chart. getDayReportInfo parses each response into
 * data1 (currentPower) and data2 (currentDayGeneration), then signals the main thread through
 * MyHander with a result code. Every code the request posts ends by redrawing through resetData.
 * The two lists are shared by the network callback, the handler and the chart builders.
 */
package com.cn.tallatec.fragment;

import android.os.CountDownTimer;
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
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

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

/**
 * 光伏逆变器报表（日）
 */
public class DayReportFragment extends BaseFragment {

	private LineChartView chart;
	private LineChartData data;
	private final int maxDay = 10;
	private TextView tv_startDate,tv_endDate;
	private boolean hasAxesNames = true;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private boolean hasLabels = false;
	private TimeCount timeCount;
	/**
	 * Seconds between timer refreshes; TimeCount receives 180 * 1000 = 180,000 ms.
	 */
	private int intervalTime = 180;
	List<Float> data1 = new ArrayList<>();
	List<Float> data2 = new ArrayList<>();
	private ArrayList<Fragment> fragmentList = new ArrayList<>();
	private String endTime = "2016-9-15";
	/**
	 * -1 means no inverter is set, and getDayReportInfo sends no request for it.
	 */
	int inverterID = -1;
	/**
	 * Raw rows from the last successful response. It is cleared and refilled on each success
	 * before being split into data1 and data2.
	 */
	private List<Map<String,Object>> datalist = new ArrayList<Map<String,Object>>();
	@Override
	public int layoutId() {
		return R.layout.fragment_report;
	}

	@Override
	public void initView() {
		inverterID = getArguments().getInt(ReportActivity.INVERTERID);
		tv_startDate = (TextView)view.findViewById(R.id.tv_startDate);
		tv_endDate = (TextView)view.findViewById(R.id.tv_endDate);
		tv_startDate.setOnClickListener(listener);
		tv_endDate.setOnClickListener(listener);
		view.findViewById(R.id.linear_selectDate_start).setOnClickListener(listener);
		view.findViewById(R.id.linear_selectDate_end).setOnClickListener(listener);
		chart = (LineChartView) view.findViewById(R.id.chart);
		chart.setZoomEnabled(false);
		DateUtil.getCurrentDate();
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DATE);
		DecimalFormat df=new DecimalFormat("00");
		// Month and day are zero-padded: year 2016, month index 8 and day 5 give "2016-09-05". The
		// start date argument is always sent empty.
		endTime = mYear +"-"+ df.format(mMonth) + "-"+df.format(mDay);
		tv_endDate.setText(endTime);
		getDayReportInfo(String.valueOf(inverterID),"",endTime);
		// Refreshes every 180,000 ms for 22 hours (79,200,000 ms), which is about 440 intervals;
		// onDestroyView cancels it.
		timeCount = new TimeCount(22*3600*1000, (long) intervalTime * 1000);
		timeCount.start();
		// Draws the chart right away from the current lists, so the axes appear before the
		// asynchronous response arrives.
		resetData();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops onTick from sending requests after the view is gone.
		if(timeCount != null){
			timeCount.cancel();
		}
	}
	
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.linear_selectDate_start:
			case R.id.tv_startDate:
				// The text must be year-month-day. For example, "2016-9-15" splits into 2016, 9
				// and 15, and the month becomes 8 because the picker counts months from 0. Text
				// without three numeric parts throws here.
				String startTime = base.getEtValue(tv_startDate);
				String[] sourceStrArray = startTime.split("-");
				int mmYear = Integer.valueOf(sourceStrArray[0]);
				int mmMonth = Integer.valueOf(sourceStrArray[1]) - 1;
				int mmDay = Integer.valueOf(sourceStrArray[2]);
				DialogUtils.getInstance().showDatePickerDialog(getActivity(), mmYear, mmMonth,mmDay,"1",dateListener);
				break;
			case R.id.linear_selectDate_end:
			case R.id.tv_endDate:
				String endTime = base.getEtValue(tv_endDate);
				String[] endDate = endTime.split("-");
				mmYear = Integer.valueOf(endDate[0]);
				mmMonth = Integer.valueOf(endDate[1]) - 1;
				mmDay = Integer.valueOf(endDate[2]);
				// Flag "2" tells updateDate that the end date was picked.
				DialogUtils.getInstance().showDatePickerDialog(getActivity(), mmYear, mmMonth,mmDay,"2",dateListener);
				break;
			}
		}
	};

	//时间选择监听
	DialogUtils.OnselectDateListener dateListener = new DialogUtils.OnselectDateListener() {
		@Override
		public void updateDate(int myyear, int monthofyear, int dayOfMonth,String flag) {
			DecimalFormat df=new DecimalFormat("00");
			// Only an end-date pick ("2") changes state; a start pick ("1") leaves the dates and
			// chart unchanged.
			if(flag.equals("1")){
				
			}else{
				// monthofyear is zero-based, so month index 8 becomes "09".
				endTime = myyear +"-"+ df.format(monthofyear+1) + "-"+df.format(dayOfMonth);
				tv_endDate.setText(endTime);
				// Shows the progress dialog before the request. Each code the request can post
				// (-5, -3 or -2) closes it again.
				mhandler.sendEmptyMessage(1);
				getDayReportInfo(String.valueOf(inverterID),"",endTime);
			}
		}
	};
	
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// 计时完毕时触发
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Uses the current endTime, so after a date pick the timer keeps refreshing the chosen
			// day.
			getDayReportInfo(String.valueOf(inverterID),"",endTime);
		}
	}

	private String getMonth(int day){
		return "";
	}


	private void resetData() {
		generateData();
		resetViewport();
	}

	/** 光伏逆变器报表（日）图表数据**/
	private void generateData() {
		data = generateLineData();
		List<AxisValue> axisValues = new ArrayList<AxisValue>();

		for(int i = 0;i<data1.size();i++) {
		}
		
		// xValue is 480, so each of the 480 positions is labelled i/20 using integer division.
		// Positions 0 to 19 read "0", 20 to 39 read "1", and so on up to 479, which reads "23".
		for (int i = 0; i < xValue; ++i) {
			axisValues.add(new AxisValue(i).setLabel(i/20+""));
		}
		Axis axisX = new Axis(axisValues);
		
		axisX.setMaxLabelChars(2);
		axisX.setHasLines(true);
		axisX.setHasTiltedLabels(true);
		
		Axis axisY = new Axis().setHasLines(true);
		if (hasAxesNames) {
			axisX.setName(" ");
			axisY.setName("");
		}

		// 为图表对象添加坐标轴
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		// The right axis formats its labels with 0 decimal digits, so it shows whole numbers.
		data.setAxisYRight((new Axis().setName(" ").setMaxLabelChars(3).setFormatter(new HeightValueFormatter(0, 0, 0))));
		// 设置图表数据
		chart.setLineChartData(data);
	}

	/** 设置多个图形数据 **/
	private LineChartData generateLineData() {
		int color = ChartUtils.COLOR_GREEN;
		List<Line> lines = new ArrayList<Line>();
		// 第一个数据集
		List<PointValue> values1 = new ArrayList<PointValue>();
		// Each value's list index is its x position, so the point for row j sits at x = j.
		for (int j = 0; j < data1.size(); j++) {
			values1.add(new PointValue(j, data1.get(j)));
		}
		Line line1 = new Line(values1);
		line1.setColor(color);
		line1.setCubic(true);
		line1.setFilled(false);
		line1.setStrokeWidth(2);
		line1.setHasLabels(hasLabels);
		line1.setHasLines(true);
		line1.setHasPoints(false);
		lines.add(line1);
		// 第二个数据 对比
		List<PointValue> values2 = new ArrayList<PointValue>();
		for (int j = 0; j < data2.size(); j++) {
			values2.add(new PointValue(j, data2.get(j)));
		}
		// The second series is drawn in blue against the green first one, and both are smooth
		// cubic curves without point markers.
		Line line2 = new Line(values2);
		line2.setColor(ChartUtils.COLOR_BLUE);
		line2.setCubic(true);
		line2.setFilled(false);
		line2.setStrokeWidth(2);
		line2.setHasLabels(hasLabels);
		line2.setHasLines(true);
		line2.setHasPoints(false);
		lines.add(line2);

		LineChartData lineChartData = new LineChartData(lines);
		return lineChartData;
	}

	private ColumnChartData generateColumnData() {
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

	private void resetViewport() {
		// Reset viewport height range to (0,100)
		final Viewport v = new Viewport(chart.getMaximumViewport());
		// The visible range is fixed to x 0–480 and y 0–100, whatever the data values are.
		v.bottom = 0;

		v.top = 100;
		v.left = 0;
		v.right = xValue;
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
	}
	private int xValue = 60*8;
	private int num = 100;
	/** 每一日的功率值 **/
	private synchronized void getDayReportInfo(String inverterId,String startDate,String endDate) {
		// Nothing is sent when offline or when no inverter is set. Code -5 then closes any dialog
		// and redraws.
		if(NetworkUtil.isOnline(getActivity()) && !inverterId.equals("-1")){
			STCJApi.getDayReportInfo(getActivity(), inverterId, startDate, endDate, new ServerCallback() {
				@Override
				public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
					LogUtil.d("getDayReportInfo", code + "-" + desc +"-"+data);
					// The lists are cleared before parsing, so a non-success status or a null or
					// unparseable response ends with code -2 and a blank chart.
					data1.clear();
					data2.clear();
					//data不为空的时候，遍历map取出currentPower和currentDayGeneration的值
					try {
						if(data != null){
							HashMap<String, Object> dataMap = (HashMap<String, Object>)data;
							String resultStatus = StringUtil.Object2String(dataMap.get("resultStatus"));
							// Only a resultStatus of "1000" counts as success; any other status
							// posts code -2.
							if (resultStatus.equals(String.valueOf(1000))) {
								datalist.clear();
								data1.clear();
								data2.clear();
								datalist.addAll((List<Map<String, Object>>) dataMap.get("data"));
								for (int i = 0; i < datalist.size(); i++) {
									String values = StringUtil.getKeyValue(datalist.get(i).get("currentPower"));
									// A blank value is stored as 0, so data1 and data2 keep one
									// entry per row and stay aligned by index. A non-numeric value
									// throws, lands in the catch and posts code -2.
									if(values.isEmpty()){
										data1.add(0f);
									}else{
										data1.add(Float.valueOf(values));
									}
									String value = StringUtil.getKeyValue(datalist.get(i).get("currentDayGeneration"));
									if(value.isEmpty()){
										data2.add(0f);
									}else{
										data2.add(Float.valueOf(value));
									}
								}
								
								LogUtil.d("getDayReportInfo",  data1 + "#" +data2);
								mhandler.sendEmptyMessage(-3);
							} else {
								Message msg = Message.obtain();
								msg.obj = dataMap.get("resultMessage");
								mhandler.sendEmptyMessage(-2);
							}
						}else{
							Message msg = Message.obtain();
							msg.obj = getResources().getString(R.string.hint_fail);
							mhandler.sendEmptyMessage(-2);
						}
					}catch(Exception e){
						LogUtil.d("environmentTemp", e.toString()+"-");
						// Any cast or parse error also posts -2, and that handler clears both
						// lists again.
						mhandler.sendEmptyMessage(-2);
					}
					return false;
				}
			});
		} else {
			// 没有请求: -5 关掉选日期时打开的进度框
			mhandler.sendEmptyMessage(-5);
		}
	}

	/**
	 * Formats right-axis labels with the digit count given to the constructor instead of the one
	 * the axis computes. The value is passed through multiplied by 1.
	 */
	private static class HeightValueFormatter extends SimpleAxisValueFormatter {

		private float scale;
		private float sub;
		private int decimalDigits;

		public HeightValueFormatter(float scale, float sub, int decimalDigits) {
			this.scale = scale;
			this.sub = sub;
			this.decimalDigits = decimalDigits;
		}

		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
			float scaledValue = value * 1.0F;
			return super.formatValueForAutoGeneratedAxis(formattedValue, scaledValue, decimalDigits);
		}

	}


	/**
	 * The handler holds the fragment only weakly, so pending messages do not keep a destroyed
	 * fragment reachable.
	 */
	private MyHander mhandler = new MyHander(this);//定义handler，方便在UI主界面的显示更新

	private static class MyHander extends Handler {
		WeakReference<DayReportFragment> mActivity;
		public MyHander(DayReportFragment ac) {
			mActivity = new WeakReference<DayReportFragment>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the fragment has been collected; a detached one has no resources.
			DayReportFragment instance = mActivity.get();
			if (instance == null || !instance.isAdded()) return;
			switch (msg.what) {
			case 1:
				// Code 1 is posted only after an end-date pick, before its request.
				instance.base.showProgressDialog_style1("正在请求...");
				break;
			case -5:
				instance.base.closeProgress();
				LogUtil.d("getDayReportInfo", "--");
				instance.resetData();
				break;
			case -3:
				instance.base.closeProgress();
				// Empty data shows a no-data toast before redrawing; data that is not empty is
				// simply redrawn.
				if (instance.data1 == null  || instance.data2 == null || instance.data1.size() <= 0 || instance.data1.size() <= 0) {
					instance.base.toastShow(instance.getResources().getString(R.string.hint_nodata));
					instance.data1.clear();
					instance.data2.clear();
					instance.resetData();
				} else {
					instance.resetData();
				}
				break;
			case -2:
				instance.base.closeProgress();
				instance.data1.clear();
				instance.data2.clear();
				instance.resetData();
				break;
			default:
				break;
			}
		}
	}

}
