/*
 * Plots two series passed in the Intent as float arrays on a line chart with a fixed 0–100 by 0–24
 * window, and shows the date passed in the Intent above it. onCreate copies the arrays into data1
 * and data2, generateData builds a blue and a green line with the array index as x, and
 * resetViewport then pins the visible range. The return icon closes the activity.
 */
package com.cn.tallatec.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailActivity extends Activity {
	private LineChartView chart;
	private LineChartData data;
	private int numberOfPoints = 24;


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
	List<Float> data1 ;
	List<Float> data2 ;
	private TextView tv_date;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportdetail);
		data1=new ArrayList<Float>();
		data2=new ArrayList<Float>();
		tv_date=(TextView) findViewById(R.id.tv_date);
		chart =(LineChartView)findViewById(R.id.chart);
		chart.setZoomEnabled(false);
		if(getIntent()!=null) {
			float[] datavalue1 = getIntent().getFloatArrayExtra("datavalue1");
			float[] datavalue2 = getIntent().getFloatArrayExtra("datavalue2");
			LogUtil.d("getValue",datavalue1+"--#--"+datavalue2);
			// Loops over datavalue1's length and indexes both arrays, so datavalue2 must be at
			// least as long as datavalue1.
			for (int i = 0; i < datavalue1.length; i++) {
				data1.add(datavalue1[i]);
				data2.add(datavalue2[i]);
			}
			String time=getIntent().getStringExtra("nowtime");
			// Shows the title_date string followed by two spaces and the nowtime extra.
			tv_date.setText(getResources().getString(R.string.title_date)+"  "+time);
		}
		generateData(data1,data2);
		
		// Automatic viewport calculation is turned off so the fixed window set by resetViewport is
		// kept instead of being fitted to the data.
		chart.setViewportCalculationEnabled(false);
		resetViewport();
		findViewById(R.id.iv_return).setOnClickListener(new OnClickAvoidForceListener() {
			@Override
			public void onClickAvoidForce(View v) {
				finish();
			}
		});
		// Drawable alpha runs from 0 to 255, so 100 makes the date bar's background roughly 40%
		// opaque.
		findViewById(R.id.linear_selectDate).getBackground().setAlpha(100);
	}


	public void onReset(View view) {
		resetViewport();
	}

	private void generateData(List<Float> point1,List<Float> point2) {

			List<Line> lines = new ArrayList<Line>();
			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < point1.size(); ++j) {
				// The point index is the x value, so the i-th reading sits at x = i. With the 0–24
				// window, readings past index 24 fall outside the visible range.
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
		for (int i = 0; i < point2.size(); ++i) {
			// The second series uses the same index-as-x rule, so equal indices line up vertically
			// with the first series.
			values1.add(new PointValue(i, point2.get(i)));
		}
		Line line1 = new Line(values1);
		line1.setColor(Color.parseColor("#A0b751"));
		line1.setHasPoints(false);
		line1.setFilled(false);
		line1.setStrokeWidth(3);
		line1.setHasPoints(true);
		line1.setPointColor(Color.parseColor("#A0b751"));
		lines.add(line1);

		data = new LineChartData(lines);

		if (hasAxes) {

			Axis axisX = new Axis().setHasLines(true);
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

		// The right axis shows the left axis scaled by 20 with no decimals.
		data.setAxisYRight(new Axis().setName(" ").setMaxLabelChars(3).setFormatter(new HeightValueFormatter(0,0,0)));
		chart.setLineChartData(data);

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
			// A left-axis tick at 50 is shown as 1000 on the right axis. decimalDigits (0 here)
			// replaces the library's suggested autoDecimalDigits.
			float v = value * 20;
			return super.formatValueForAutoGeneratedAxis(formattedValue, v, decimalDigits);
		}


	}

	private void resetViewport() {
		// Reset viewport height range to (0,100)
		final Viewport v = new Viewport(chart.getMaximumViewport());
		// y is fixed to 0–100 and x to 0–24, and the result is applied as both the maximum and the
		// current viewport so the user cannot scroll beyond it.
		v.bottom = 0;
		v.top = 100;
		v.left = 0;
		v.right = 24;
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);

	}
}
