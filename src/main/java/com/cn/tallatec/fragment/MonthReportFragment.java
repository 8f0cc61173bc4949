/*
 * Fetches one inverter's monthly generation report for a chosen start and end month and draws it
 * as a combined chart, with a line for average daily generation and a column per month for monthly
 * generation. initView reads the inverter ID, shows a default range and makes the first request.
 * Tapping either date opens a month picker whose result goes to dateListener, and choosing an end
 * month checks the span and requests again. The server callback refills datalist, data1 and data2
 * and posts a message to mhandler, which calls resetData to rebuild the chart from those shared
 * lists.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Monthly generation report chart.
 */
public class MonthReportFragment extends BaseFragment {
    private ComboLineColumnChartView chart;
    private TextView tv_startDate,tv_endDate;
    /**
     * Rebuilt as a new object on every generateData call and handed to the chart view.
     */
    private ComboLineColumnChartData data;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private boolean hasLabels = false;
    private boolean isCubic = false;
    /**
     * Average daily generation per month, one entry per datalist row; the list index is the
     * point's X position.
     */
    List<Float> data1 = new ArrayList<>();
    /**
     * Monthly generation per row, drawn as one column per entry in the same index order as data1.
     */
    List<Float> data2 = new ArrayList<>();

    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * Held as "year-month" text because the date handlers split it on "-" and parse both parts as
     * integers.
     */
    private String startTime = "2016-9";
    /**
     * Month number 1 to 12, set when a start month is picked and read by getMonth.
     */
    private int startTime_month = 7;
    private final int maxMonth = 10;
    private String endTime = "2016-10";
    /**
     * -1 means no inverter; getMonthReportInfo sends no request when the ID string is "-1".
     */
    int inverterID = -1;
    /**
     * Raw rows from the server; generateData needs each row's "month" value to be at least six
     * characters, with the year in the first four and the month in the next two.
     */
    private List<Map<String, Object>> datalist = new ArrayList<>();
    /**
     * The text views and their surrounding layouts share one listener, so a tap on either opens
     * the same picker.
     */
    private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.linear_selectDate_start:
                case R.id.tv_startDate:
                    // The current text is parsed back into year and month; the month is lowered by
                    // one because updateDate adds one to the picker's month. For example, "2016-9"
                    // opens the picker at year 2016, month 8. Text without a "-" or with
                    // non-numeric parts throws here.
                    String startTimevalue[] = base.getEtValue(tv_startDate).split("-");
                    int year = Integer.valueOf(startTimevalue[0]);
                    int month = Integer.valueOf(startTimevalue[1]) - 1;
                    // The flag "1" tells dateListener that the start date was picked.
                    DialogUtils.getInstance().showDatePickerDialog(1, getActivity(), year, month, "1", dateListener);
                    break;
                case R.id.linear_selectDate_end:
                case R.id.tv_endDate:
                    String endTimevalue[] = base.getEtValue(tv_endDate).split("-");
                    // Despite their names, hour2 and minute2 hold the end year and the end month
                    // lowered by one, as in the start case.
                    int hour2 = Integer.valueOf(endTimevalue[0]);
                    int minute2 = Integer.valueOf(endTimevalue[1]) - 1;
                    DialogUtils.getInstance().showDatePickerDialog(1, getActivity(), hour2, minute2, "2", dateListener);
                    break;
            }
        }
    };

    /**
     * Adds the offset to startTime_month, formats the sum with no decimals and appends a fixed
     * suffix; for example, startTime_month 7 and day 2 give "9" plus the suffix.
     */
    private String getMonth(int day) {
        DecimalFormat df = new DecimalFormat("0");
        return df.format(startTime_month + day) + "\u6708";
    }

    /**
     * Receives the picker's month lowered by one and the flag from the listener; "1" updates the
     * start month and any other flag the end month.
     */
    private DialogUtils.OnselectDateListener dateListener = new DialogUtils.OnselectDateListener() {
        @Override
        public void updateDate(int myyear, int monthofyear, int dayOfMonth, String flag) {
            int selectMonth = monthofyear + 1;
            DecimalFormat df = new DecimalFormat("00");
            // A new start month is only stored and shown; no request is made until an end month is
            // chosen. For example, year 2017 and monthofyear 2 give "2017-03".
            if (flag.equals("1")) {
               startTime_month=selectMonth;
                    startTime = myyear + "-" + df.format(selectMonth);
                    tv_startDate.setText(startTime);

            } else {
                // The end month is checked against the stored startTime, not the start text view.
                String startTimevalue[] = startTime.split("-");
                int year = Integer.valueOf(startTimevalue[0]);
                int month = Integer.valueOf(startTimevalue[1]);

                LogUtil.d("getMonthReportInfo",year+"-"+myyear);
                // The end year must equal the start year or be the next year; any other year shows
                // a toast and keeps the old range.
                if (myyear - 1 == year || myyear == year) {
                    if (myyear - 1 == year) {
                        // Across a year boundary the span is 12 minus the start month plus the end
                        // month. For example, start 2016-09 and end 2017-03 give 12 - 9 + 3 = 6,
                        // which is accepted, while end 2017-08 gives 11 and is refused.
                        if ((12 - month + (monthofyear + 1)) <= 10) {
                            endTime = myyear + "-" + df.format(selectMonth);
                            tv_endDate.setText(endTime);
                            getMonthReportInfo(inverterID+"",startTime,endTime);

                        } else {
                            base.toastShow("\u6700\u5927\u652f\u6301\u67e5\u770b10\u4e2a\u6708\u5185\u7684\u6570\u636e");
                        }
                    } else if (myyear == year) {
                        // In the same year the end month must be strictly after the start month;
                        // equal months give 0 and show a toast.
                        if ((monthofyear + 1) - month > 0) {
                            // A difference of at most 10 is accepted; for example, start 1 and end
                            // 11 give exactly 10.
                            if (((monthofyear + 1) - month) <= 10) {
                                endTime = myyear + "-" + df.format(selectMonth);
                                tv_endDate.setText(endTime);
                                getMonthReportInfo(inverterID+"",startTime,endTime);

                            } else {
                                base.toastShow("\u6700\u5927\u652f\u6301\u67e5\u770b10\u4e2a\u6708\u5185\u7684\u6570\u636e");
                            }
                        } else {
                            base.toastShow("\u7ed3\u675f\u65e5\u671f\u8981\u6bd4\u5f00\u59cb\u65e5\u671f\u5927");
                        }
                    }
                } else {
                    base.toastShow("\u6700\u5927\u652f\u6301\u67e5\u770b10\u4e2a\u6708\u5185\u7684\u6570\u636e");
                }
            }
        }

    };

    @Override
    public int layoutId() {
        return R.layout.fragment_monthreport;
    }

    @Override
    public void initView() {
        // The fragment has to be created with an arguments Bundle holding the inverter ID under
        // ReportActivity.INVERTERID.
        inverterID = getArguments().getInt(ReportActivity.INVERTERID);
        tv_startDate = (TextView) view.findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) view.findViewById(R.id.tv_endDate);
        tv_startDate.setOnClickListener(listener);
        tv_endDate.setOnClickListener(listener);
        view.findViewById(R.id.linear_selectDate_start).setOnClickListener(listener);
        view.findViewById(R.id.linear_selectDate_end).setOnClickListener(listener);
        chart = (ComboLineColumnChartView) view.findViewById(R.id.chart);
        // Zoom is turned off so the fixed monthly layout stays as drawn.
        chart.setZoomEnabled(false);
        DateUtil.getCurrentDate();
        // The defaults are not zero-padded; the date handlers still parse "3" as month 3.
        endTime = "2017-3";
        startTime="2016-9";
        tv_startDate.setText(startTime);
        tv_endDate.setText(endTime);

        // First request with the default range; later ones start from dateListener.
        getMonthReportInfo(inverterID + "", startTime, endTime);
    }

    /**
     * Called from mhandler after every reply so the chart always reflects the current data1, data2
     * and datalist.
     */
    private void resetData() {
        generateData(data1, data2);
    }

    /**
     * Builds columns from data2 and the line from data1, then puts one X axis label at each index
     * i of datalist, so labels match points and columns when the three lists have the same length.
     */
    private void generateData(List<Float> point1, List<Float> point2) {
        data = new ComboLineColumnChartData(generateColumnData(), generateLineData());
        List<AxisValue> axisValues = new ArrayList();
        for(int i = 0; i < datalist.size(); i++) {
            String monthstr = StringUtil.getKeyValue(datalist.get(i).get("month"));
            // A month value such as "201609" becomes the label "2016-09"; a value shorter than six
            // characters throws here.
            axisValues.add(new AxisValue(i).setLabel(monthstr.substring(0, 4) + "-" + monthstr.substring(4, 6)));
        }

        Axis axisX = new Axis(axisValues);
        // Labels are tilted so the year-month text can still be read when many months are shown.
        axisX.setMaxLabelChars(2);
        axisX.setHasTiltedLabels(true);

        Axis axisY = new Axis().setHasLines(true);

        // With hasAxesNames true, both axes get names, set to blank or single-space text.
        if (hasAxesNames) {
            axisX.setName(" ");
            axisY.setName("");
        }
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        // The right axis uses HeightValueFormatter built with zero decimal digits, so its labels
        // show whole numbers, limited to three characters.
        data.setAxisYRight(new Axis().setName(" ").setMaxLabelChars(3).setFormatter(new HeightValueFormatter(0, 0, 0)));
        chart.setComboLineColumnChartData(data);
    }

    /**
     * One green line whose point j has X = j and Y = data1[j], styled by the flag fields.
     */
    private LineChartData generateLineData() {
        List<Line> lines = new ArrayList();
        List<PointValue> values = new ArrayList();

        for (int j = 0; j < data1.size(); j++) {
            values.add(new PointValue(j, data1.get(j)));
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

    /**
     * Each data2 value becomes one column holding numSubcolumns (one) subcolumn in the first
     * ChartUtils color.
     */
    private ColumnChartData generateColumnData() {
        int numSubcolumns = 1;
        List<Column> columns = new ArrayList();
        for (int i = 0; i < data2.size(); i++) {
            List<SubcolumnValue> values = new ArrayList();
            for (int j = 0; j < numSubcolumns; j++) {
                values.add(new SubcolumnValue(data2.get(i), ChartUtils.COLORS[0]));
            }
            columns.add(new Column(values));
        }

        ColumnChartData columnChartData = new ColumnChartData(columns);
        return columnChartData;
    }

    /**
     * Synchronized on the fragment. When offline or when the ID is "-1", nothing is requested and
     * no message is posted, so the chart keeps its previous content.
     */
    private synchronized void getMonthReportInfo(String inverterId, final String startDate, final String endDate) {
        if (NetworkUtil.isOnline(getActivity())) {
            if (!inverterId.equals("-1")) {
                STCJApi.getMonthReportInfo(getActivity(), inverterId, startDate, endDate, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                        LogUtil.d("getMonthReportInfo", code + "-" + desc + "-" + data);
                        try {
                            if (data != null) {
                                HashMap<String, Object> map = (HashMap<String, Object>) data;
                                // A resultStatus whose text is "1000" counts as success; anything
                                // else takes the -2 path.
                                if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                                    // All three lists are cleared before refilling so a new range
                                    // replaces rather than appends, and each row then adds exactly
                                    // one entry to data1 and one to data2, keeping them
                                    // index-aligned with datalist.
                                    datalist.clear();
                                    data1.clear();
                                    data2.clear();
                                    datalist.addAll((List<Map<String, Object>>) map.get("listData"));
                                    for (int i = 0; i < datalist.size(); i++) {
                                        String avgDayGeneration = StringUtil.getKeyValue(datalist.get(i).get("avgDayGeneration"));
                                        // An empty value becomes 0 so the month still gets a point
                                        // and a column; a non-numeric value throws and ends in the
                                        // catch.
                                        if (avgDayGeneration.isEmpty()) {
                                            data1.add(0.0f);
                                        } else {
                                            data1.add(Float.valueOf(avgDayGeneration));
                                        }
                                        String monthGeneration = StringUtil.getKeyValue(datalist.get(i).get("monthGeneration"));
                                        if (monthGeneration.isEmpty()) {
                                            data2.add(0.0f);
                                        } else {
                                            data2.add(Float.valueOf(monthGeneration));
                                        }
                                    }
                                    LogUtil.d("getMonthReportInfo", data1 + "#" + data2);
                                    mhandler.sendEmptyMessage(-3);


                                } else {
                                    // A non-success status ends with message -2, which clears the
                                    // values and redraws an empty chart.
                                    Message msg = Message.obtain();
                                    msg.obj = map.get("resultMessage");
                                    mhandler.sendEmptyMessage(-2);

                                }
                            } else {

                                Message msg = Message.obtain();
                                msg.obj = getResources().getString(R.string.hint_fail);
                                mhandler.sendEmptyMessage(-2);
                            }
                        } catch (Exception ex) {
                            LogUtil.d("environmentTemp",ex.toString()+"-");
                                mhandler.sendEmptyMessage(-2);

                            return false;
                        }
                        // The callback returns false on every path.
                        return false;
                    }
                });
            }
        }

    }
    /**
     * Description: Handle
     */
    private MyHander mhandler = new MyHander(MonthReportFragment.this);

    /**
     * Description: Handler
     */
    private static class MyHander extends Handler {

        /**
         * A weak reference, so pending messages do not keep a closed fragment in memory.
         */
        WeakReference<MonthReportFragment> mActivity;

        public MyHander(MonthReportFragment ac) {
            mActivity = new WeakReference<MonthReportFragment>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            final MonthReportFragment instance = mActivity.get();
            // Messages that arrive after the fragment was released or detached are dropped before
            // they touch its views.
            if (instance == null || !instance.isAdded()) return;

            // -3 marks a successful reply; if it held no rows the chart is redrawn empty and a
            // no-data toast is shown, otherwise it is redrawn with the new values.
            switch (msg.what) {
                case -3:
                    if(instance.data1 == null ||instance.data2 == null ||  instance.data1.size() <= 0 || instance.data1.size() <= 0){
                        instance.data1.clear();
                        instance.data2.clear();
                        instance.resetData();
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_nodata));
                    }else{
                        LogUtil.d("environmentTemp",instance.data1.toString()+"-");
                        LogUtil.d("environmentTemp",instance.data2.toString()+"-");

                        instance.resetData();

                    }
                    break;
                // -2 marks a failed reply: the values are cleared and the chart is redrawn with no
                // points or columns.
                case -2:
                    instance.data1.clear();
                    instance.data2.clear();
                    instance.resetData();
                    break;
            }
        }
    }



    /**
     * Description: value formatter for the right Y axis
     */
    private static class HeightValueFormatter extends SimpleAxisValueFormatter {
        /**
         * Stored by the constructor; the formatting override reads only decimalDigits.
         */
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
            float scaledValue = value * 1;
            return super.formatValueForAutoGeneratedAxis(formattedValue, scaledValue, this.decimalDigits);
        }
    }
}
