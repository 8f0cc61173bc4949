/*
 * Shows a weather forecast for today and tomorrow and a 24-hour chart of solar temperature and
 * scaled irradiation for one station on a chosen date. initView wires the views, sets today's date
 * and calls getWeather. The weather callback posts message 0, or -1 on failure, to mhandler, and
 * both cases then call environmentTemp. environmentTemp buckets the records by hour into data1 and
 * data2 and posts -3, which redraws the chart through onReset. The network callbacks write the
 * shared fields weather, datalist, data1 and data2, and mhandler reads them to update the views.
 */
package com.cn.tallatec.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.MaintainDetail;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.ReportDetailActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.DE;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实时环境温度曲线图
 * 
 */
public class FragmentEnvironmentTemp extends BaseFragment {
	private ImageView iv_todayWeacher, iv_forecastWeacher;// 今天天气，明天预告
	private TextView tv_todayWeacher, tv_forecastWeacher;// 今天天气，明天预告
	private TextView tv_windDirection, tv_windSpeed, tv_temp;// 风向，风速，温度
	private LineChartView chart;
	private LineChartData data;
	private int numberOfPoints = 24;// 折线点数
	/**
	 * These flags are read only by generateData and set the style of the temperature line.
	 */
	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	private boolean hasLabels = false;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	private boolean pointsHaveDifferentColor;

	/** 屏幕坐标点 **/
	private int lastY;
	/** 左侧Y轴最大值 **/
	public static final int leftY = 100;
	/** 右侧照度的倍数 **/
	public static final int rightMultiple = 20;

	/**
	 * Holds 24 hourly solar temperatures, one per hour of the day, with 0 for hours that have no
	 * value; environmentTemp rebuilds it on each successful query.
	 */
	List<Float> data1 = new ArrayList<Float>();
	/**
	 * Holds 24 hourly irradiation values divided by rightMultiple, so they share the left axis's
	 * 0–100 range with the temperatures.
	 */
	List<Float> data2 = new ArrayList<Float>();

	/**
	 * Forecast entries from the weather response; index 0 is used as today and index 1 as
	 * tomorrow.
	 */
	private List<Map<String, Object>> weather = new ArrayList<>();// 存储天气

	/**
	 * Raw records of the last successful temperature query; the handler shows the temperature of
	 * the last record.
	 */
	private List<Map<String, Object>> datalist = new ArrayList<>();

	private View linear_selectDate;
	private TextView tv_date;// 日期查询
	/**
	 * A stationID of "-1" means no station, and environmentTemp then sends no request; time is the
	 * queried date as year-month-day.
	 */
	private String stationID = "-1", time = "";
	private Button bt_test;

	/**
	 * fragment布局
	 */
	@Override
	public int layoutId() {
		return R.layout.fragment_environment_temp;
	}

	/**
	 * 实现父类初始化方法
	 */
	@Override
	public void initView() {
		// Read from a static field, so it must be set before this view is built, or the "-1"
		// default stays.
		stationID = MaintainDetail.stationid;
		
		
		iv_todayWeacher = (ImageView) view.findViewById(R.id.iv_todayWeacher);
		iv_forecastWeacher = (ImageView) view.findViewById(R.id.iv_forecastWeacher);
		tv_todayWeacher = (TextView) view.findViewById(R.id.tv_todayWeacher);
		tv_forecastWeacher = (TextView) view.findViewById(R.id.tv_forecastWeacher);
		tv_windDirection = (TextView) view.findViewById(R.id.tv_windDirection);
		tv_windSpeed = (TextView) view.findViewById(R.id.tv_windSpeed);
		tv_temp = (TextView) view.findViewById(R.id.tv_temp);
		chart = (LineChartView) view.findViewById(R.id.chart);

		linear_selectDate = view.findViewById(R.id.linear_selectDate);
		tv_date = (TextView) view.findViewById(R.id.tv_date);

		view.findViewById(R.id.reset).setOnClickListener(new OnClickAvoidForceListener() {

			@Override
			public void onClickAvoidForce(View v) {
			}
		});

		linear_selectDate.setOnClickListener(new OnClickAvoidForceListener() {

			@Override
			public void onClickAvoidForce(View v) {
				// Expects the date text to have exactly three numeric parts split by '-'; any
				// other text throws here. The month is reduced by one because the picker takes a
				// zero-based month.
				String[] startTime = base.getEtValue(tv_date).split("-");
				int year = Integer.valueOf(startTime[0]);
				int month = Integer.valueOf(startTime[1]) - 1;
				int day = Integer.valueOf(startTime[2]);
				DialogUtils.getInstance().showDatePickerDialog(getActivity(), "", year, month, day,
						getActivity().getWindow(), new DialogUtils.OnselectDateListener() {

							@Override
							public void updateDate(int myyear, int monthofyear, int dayOfMonth, String flag) {
								DecimalFormat df = new DecimalFormat("00");
								// Converts back to a one-based, zero-padded month and day, e.g.
								// month index 2 and day 5 give "...-03-05".
								time = myyear + "-" + df.format(monthofyear + 1) + "-" + df.format(dayOfMonth);
								tv_date.setText(time);
								// Message 1 opens the progress dialog; environmentTemp later
								// closes it through message -2 or -3.
								mhandler.sendEmptyMessage(1);
								environmentTemp(stationID, time);
							}
						});
			}
		});
		chart.setOnClickListener(new OnClickAvoidForceListener() {

			@Override
			public void onClickAvoidForce(View v) {
				// Both arrays take data1's size, which works because environmentTemp always fills
				// data1 and data2 in the same loop.
				float[] datavalue1 = new float[data1.size()];
				float[] datavalue2 = new float[data1.size()];
				for (int i = 0; i < data1.size(); i++) {
					datavalue1[i] = data1.get(i);
					datavalue2[i] = data2.get(i);
				}
				Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
				intent.putExtra("datavalue1", datavalue1);
				intent.putExtra("datavalue2", datavalue2);
				intent.putExtra("nowtime", time);
				LogUtil.d("getValue", datavalue1 + "-----" + datavalue2);
				startActivity(intent);
			}
		});

		// The first temperature load is not started here; it follows from getWeather's handler
		// message 0 or -1.
		time = DateUtil.getCurrentDate();
		tv_date.setText(time);

		getWeather(DE.getCity(getActivity()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first draw uses data1 and data2 while they are still empty. Viewport calculation is
		// switched off so the fixed bounds from resetViewport are not recomputed from the data.
		chart.setZoomEnabled(false);

		generateData(data1, data2);
		chart.setViewportCalculationEnabled(false);
		resetViewport();
	}

	/**
	 * 查询天气预报
	 *
	 * @param cityName
	 *            城市名字
	 */

	private synchronized void getWeather(String cityName) {
		// When offline, only a toast appears and nothing is posted, so no temperature query
		// follows either.
		if (!NetworkUtil.isOnline(getActivity())) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		STCJApi.getWeather(getActivity(), cityName, new ServerCallback() {

			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json,
					Map<String, Object> request_params) {
				LogUtil.d("getWeather", code + "-" + desc + "-" + data);
				Message msg;
				try {
					HashMap<String, Object> map = (HashMap<String, Object>) data;
					// The status is compared as text with "1000"; any other value, or a response
					// of the wrong shape, leads to message -1.
					if (StringUtil.Object2String(map.get("status")).equals(String.valueOf(1000))) {
						map = (HashMap<String, Object>) map.get("data");
						weather = (List<Map<String, Object>>) map.get("forecast");
						mhandler.sendEmptyMessage(0);
					} else {
						msg = Message.obtain();
						msg.obj = map.get("resultMessage");
						mhandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					mhandler.sendEmptyMessage(-1);
				}
				return false;
			}
		});
	}

	/**
	 * 查询环境温度
	 * 
	 * @param time
	 */

	private synchronized void environmentTemp(String stationid, String time) {
		// Without a request, -2 closes the progress dialog that a date pick opened.
		if (!NetworkUtil.isOnline(getActivity())) {
			mhandler.sendEmptyMessage(-2);
			return;
		}
		// With the "-1" station sentinel there is nothing to query, so only the progress dialog is
		// closed.
		if (stationid.equals("-1")) {
			mhandler.sendEmptyMessage(-2);
			return;
		}
		STCJApi.environmentTemp(getActivity(), stationid, time, new ServerCallback() {

			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json,
					Map<String, Object> request_params) {
				LogUtil.d("environmentTemp", code + "-" + desc + "-" + data);
				Message msg;
				try {
					if (data != null) {
						HashMap<String, Object> map = (HashMap<String, Object>) data;
						if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {

							// Each record's createTime is read as epoch milliseconds and turned
							// into an hour of day in the device's time zone. Records that fall in
							// the same hour overwrite one another, so for records at 10:05 and
							// then 10:40 the key "10" keeps the 10:40 one.
							datalist.clear();
							datalist.addAll((List<Map<String, Object>>) map.get("listData"));
							Map<String, Object> charData = new HashMap<>();
							for (int i = 0; i < datalist.size(); i++) {
								long timevalue = Long.valueOf(StringUtil.getKeyValue(datalist.get(i).get("createTime")));
								Calendar cd = Calendar.getInstance();
								cd.setTime(new Date(timevalue));
								int hour = cd.get(Calendar.HOUR_OF_DAY);
								charData.put(hour + "", datalist.get(i));// key ==> 0-23
								LogUtil.d("environmentTempsss", hour + "");
							}

							data1.clear();
							data2.clear();
							// Always yields exactly 24 points. Hours with no record and empty
							// fields become 0. Irradiation is divided by rightMultiple, e.g. 800
							// becomes 40. A value that is not numeric throws, and the catch posts
							// -2.
							for (int i = 0; i < 24; i++) {
								if (charData.get(i + "") != null) {
									Map<String, Object> maps = (Map<String, Object>) charData.get(i + "");
									String tempvalue = StringUtil.getKeyValue(maps.get("solarTemperature"));
									if(tempvalue.isEmpty()){
										data1.add(0f);
									}else{
										data1.add(Float.valueOf(tempvalue));
									}
									String irradiation = StringUtil.getKeyValue(maps.get("irradiation"));
									if(irradiation.isEmpty()){
										data2.add(0f);
									}else{
										data2.add(Float.valueOf(irradiation) / rightMultiple);
									}
								} else {
									data1.add(0f);
									data2.add(0f);
								}
							}
							LogUtil.d("environmentTempsss", data1.toString()+"#");
							LogUtil.d("environmentTempsss", data2.toString()+"#");
							// Message -3 closes the progress dialog and redraws the chart from
							// data1 and data2.
							mhandler.sendEmptyMessage(-3);
						} else {
							msg = Message.obtain();
							msg.obj = map.get("resultMessage");
							mhandler.sendEmptyMessage(-2);
						}
					} else {
						msg = Message.obtain();
						msg.obj = getResources().getString(R.string.hint_fail);
						mhandler.sendEmptyMessage(-2);
					}
				} catch (Exception ex) {
					LogUtil.d("environmentTemp", ex.toString() + "-");
					mhandler.sendEmptyMessage(-2);
				}
				return false;
			}
		});
	}

	/**
	 * Matches the forecast type text in order: exact names first, then substring checks, and falls
	 * back to icon_yin when nothing matches.
	 */
	private int getWeacherPic(String type) {
		int drawable = R.drawable.icon_yin;
		if (type.equals("晴")) {
			drawable = R.drawable.icon_fine;
		} else if (type.equals("多云")) {
			drawable = R.drawable.icon_duoyun;
		} else if (type.equals("阴")) {
			drawable = R.drawable.icon_yin;
		} else if (type.equals("冰雹") || type.equals("冻雨")) {
			drawable = R.drawable.icon_bingbao;
		} else if (type.equals("雨夹雪")) {
			drawable = R.drawable.icon_yujiaxue;
		} else if (type.equals("阵雨") || type.equals("雷阵雨") || type.equals("阵雨") || type.equals("暴雨")
				|| type.equals("大暴雨") || type.equals("特大暴雨")) {
			drawable = R.drawable.icon_dayu;
		} else if (type.equals("小雨")) {
			drawable = R.drawable.icon_xiaoyu;
		} else if (type.equals("中雨") || type.equals("小到中雨")) {
			drawable = R.drawable.icon_zhongyu;
		} else if (type.equals("大雨") || type.equals("中到大雨") || type.equals("大到暴雨") || type.equals("暴雨到大暴雨")
				|| type.equals("大暴雨到特大暴雨")) {
			drawable = R.drawable.icon_dayu;
		} else if (type.equals("阵雪") || type.equals("大雪") || type.equals("暴雪") || type.equals("中到大雪")
				|| type.equals("大到暴雪")) {
			drawable = R.drawable.icon_daxue;
		} else if (type.equals("小雪")) {
			drawable = R.drawable.icon_xiaoxue;
		} else if (type.equals("中雪") || type.equals("小到中雪")) {
			drawable = R.drawable.icon_zhongxue;
		} else if (type.contains("沙")) {
			drawable = R.drawable.icon_shacengbao;
		} else if (type.contains("雾")) {
			drawable = R.drawable.icon_wu;
		} else if (type.contains("霾")) {
			drawable = R.drawable.icon_wumai;
		}
		return drawable;
	}

	/**
	 * 取天气预报中的最低、最高温度
	 */
	private String[] getLowAndHigh(Map<String, Object> map) {
		// Each field is expected to be a prefix, a space, then the value; the second token is
		// taken, so "低温 5℃" gives "5℃". On any failure both entries stay empty strings.
		String[] value = new String[2];
		String low = "", high = "";
		try {
			low = StringUtil.getKeyValue(map.get("low")).split(" ")[1];
			high = StringUtil.getKeyValue(map.get("high")).split(" ")[1];
		} catch (Exception e) {
		}
		value[0] = low;
		value[1] = high;
		return value;
	}

	/**
	 * Called by the handler after new hourly data arrives; rebuilds the lines and then fixes the
	 * viewport again.
	 */
	private void onReset() {
		generateData(data1, data2);
		resetViewport();
	}

	/**
	 * Generates the temperature line and the scaled irradiation line from the given values.
	 *
	 * @param point1
	 * @param point2
	 */
	private void generateData(List<Float> point1, List<Float> point2) {
		// Each list index becomes the x value, so index j is plotted at hour j. The first line is
		// the blue temperature line styled by the flag fields, and the second is the green
		// irradiation line with a stroke width of 3 and visible points.
		if (point1 == null) {
			point1 = new ArrayList<Float>();
		}
		if (point2 == null) {
			point2 = new ArrayList<Float>();
		}

		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		for (int j = 0; j < point1.size(); j++) {
			values.add(new PointValue(j, point1.get(j)));
		}

		Line line = new Line(values);
		line.setColor(Color.parseColor("#219dd0"));
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);

		line.setPointColor(Color.parseColor("#219dd0"));

		lines.add(line);

		List<PointValue> values1 = new ArrayList<PointValue>();

		for (int i = 0; i < point2.size(); i++) {
			values1.add(new PointValue(i, point2.get(i)));
		}
		Line line1 = new Line(values1);
		line1.setColor(Color.parseColor("#A0b751"));

		line1.setHasPoints(false);
		line1.setFilled(false);// 折线图下方是否填充
		line1.setStrokeWidth(3);// 折线宽度
		line1.setHasPoints(true);
		line1.setPointColor(Color.parseColor("#A0b751"));
		lines.add(line1);


		data = new LineChartData(lines);

		if (hasAxes) {
			Axis axisX = new Axis().setHasLines(true);
			// Two label characters are enough for hours up to "23".
			axisX.setMaxLabelChars(2);
			Axis axisY = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX.setName("");
				axisY.setName("");
			}
			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);
		} else {
			data.setAxisXBottom(null);
			data.setAxisYLeft(null);
		}

		// 右侧照度数据，这里不做自动适应，按照 rightMultiple 倍率转换显示
		data.setAxisYRight(
				new Axis().setName(" ").setMaxLabelChars(3).setFormatter(new HeightValueFormatter(0.0f, 0.0f, 0)));

		chart.setLineChartData(data);
	}

	/**
	 * Fixes the viewport to a 24 hour range on the x axis.
	 */

	private void resetViewport() {
		// Reset viewport height range to (0,100)
		final Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = 0;
		v.top = leftY;
		v.left = 0;
		v.right = 24;

		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
	}

	/**
	 * Turns the chart's scaled right-axis values back into irradiation values for the labels.
	 */
	private static class HeightValueFormatter extends SimpleAxisValueFormatter {
		private float scale;
		private float sub;
		private int decimalDigits;

		/**
		 * 显示值固定按 rightMultiple 倍率换算，scale 与 sub 仅保存不参与计算
		 *
		 * @param scale
		 * @param sub
		 * @param decimalDigits
		 */
		public HeightValueFormatter(float scale, float sub, int decimalDigits) {
			// 放大或缩小倍率和偏移量
			this.scale = scale;
			this.sub = sub;
			// 数字位数
			this.decimalDigits = decimalDigits;
		}

		/**
		 * Multiplies the value by rightMultiple and formats it with the stored decimalDigits
		 * instead of autoDecimalDigits, which gives whole numbers for the 0 passed in
		 * generateData.
		 */
		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
			float newValue;
			// 按右侧倍率还原照度值
			newValue = value * rightMultiple;
			// 对新值重新格式化
			return super.formatValueForAutoGeneratedAxis(formattedValue, newValue, decimalDigits);
		}
	}

	private MyHander mhandler = new MyHander(this);

	/**
	 * Holds the fragment only through a WeakReference, so a message still pending does not keep
	 * the fragment in memory.
	 */
	private static class MyHander extends Handler {
		WeakReference<FragmentEnvironmentTemp> mActivity;

		public MyHander(FragmentEnvironmentTemp ac) {
			mActivity = new WeakReference<>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentEnvironmentTemp instance = mActivity.get();
			switch (msg.what) {
			// On a weather failure the temperature query still runs, so the chart can load even
			// without a forecast.
			case -1:
				instance.base.closeProgress();
				instance.environmentTemp(instance.stationID, instance.time);
				break;
			case -2:
				instance.base.closeProgress();
				break;
			case -3:
				instance.base.closeProgress();
				// The chart is redrawn only when data1 has points, which after a successful query
				// is always 24.
				if (instance.data1 != null && instance.data2 != null && instance.data1.size() > 0
						&& instance.data1.size() > 0) {

					LogUtil.d("environmentTemp", instance.data1.toString() + "-");
					LogUtil.d("environmentTemp", instance.data2.toString() + "-");
					instance.onReset();
					if (instance.datalist.size() > 0) {

						// Shows the temperature of the last record in the server's list order, not
						// of a chosen hour.
						instance.tv_temp.setText("环境温度："
								+ StringUtil.getKeyValue(instance.datalist.get(instance.datalist.size() - 1).get("temperature"))
								+ "℃");
					} else {
						instance.tv_temp.setText("环境温度：--℃");
					}
				}
				break;
			case 0:
				instance.base.closeProgress();
				try {
					// Needs at least two forecast entries, for today and tomorrow; with fewer, the
					// weather views keep their previous content.
					if (instance.weather.size() > 1) {
						Map<String, Object> today = instance.weather.get(0);

						String[] lowHigh = instance.getLowAndHigh(today);
						instance.tv_todayWeacher.setText(StringUtil.getKeyValue(today.get("type")) + "\n" + lowHigh[0]
								+ "/" + lowHigh[1]);

						Map<String, Object> tomorrow = instance.weather.get(1);
						lowHigh = instance.getLowAndHigh(tomorrow);
						instance.tv_forecastWeacher
								.setText(StringUtil.getKeyValue(tomorrow.get("type")) + "\n" + lowHigh[0] + "/" + lowHigh[1]);

						instance.tv_windDirection.setText("风向：" + StringUtil.getKeyValue(today.get("fengxiang")));
						instance.tv_windSpeed.setText("风速：" + StringUtil.getKeyValue(today.get("fengli")));
						instance.iv_todayWeacher
								.setImageResource(instance.getWeacherPic(StringUtil.getKeyValue(today.get("type"))));
						instance.iv_forecastWeacher
								.setImageResource(instance.getWeacherPic(StringUtil.getKeyValue(tomorrow.get("type"))));
					}
				} catch (Exception e) {
				}
				// Runs whether or not filling the weather views threw, and this chains the
				// temperature load after every weather response.
				instance.environmentTemp(instance.stationID, instance.time);
				break;
			case 1:
				// Opened when a date is picked; the temperature query's message -2 or -3 closes
				// it.
				instance.base.showProgressDialog_style1("正在请求...");
				break;

			default:
				break;
			}
		}
	}

}
