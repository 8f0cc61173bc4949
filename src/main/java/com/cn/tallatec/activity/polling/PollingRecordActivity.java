/*
 * Lists a station's inspection records for a date range in a pull-to-refresh list, starting from
 * the first of January of the current year through the current date. initView wires the date
 * pickers, the upload button and the list callbacks, then calls pollingList. pollingList's server
 * callback rewrites the shared datalist and posts a code to MyHander, which updates the adapter
 * and the loading or failure widgets: 1 shows loading, 0 reports success, -1 reports failure.
 * Choosing an end date, tapping reload, or returning after a successful upload requests page 1
 * again.
 */
package com.cn.tallatec.activity.polling;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseFragmentActivity;
import com.cn.tallatec.activity.MaintainDetail;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.DialogUtils;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 巡检记录
 */
public class PollingRecordActivity extends BaseFragmentActivity {
    /**
     * Created with the activity on the main thread, so every message posted by the server callback
     * is handled on that thread; it holds the activity only weakly.
     */
    private MyHander mhandler = new MyHander(this);
    private PullToRefreshListView mPullListView;
    private ListDataAdapter adaper;
    private int maxNumberOfLines = 4;
    /**
     * Placeholder values; initView replaces both from DateUtil.getCurrentDate before the first
     * request.
     */
    private String startTime = "2016-11-28";
    private String endTime = "2016-11-29";
    private int numberOfPoints = 11;
    /**
     * The same list object is handed to the adapter, so the callback's clear/addAll changes what
     * the rows show once notifyDataSetChanged runs.
     */
    private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
    /**
     * Incremented before a footer refresh and reset to 1 whenever a non-append load succeeds.
     */
    private int page = 1;
    private TextView tv_startDate, tv_endDate;
    private ImageView iv_down1, iv_down2;
    public final static String INVERTERNAME = "invertername";

    @Override
    public int layoutId() {
        return R.layout.activity_pollingrecord;
    }

    @Override
    public void initView() {
        startTime = DateUtil.getCurrentDate();
        // Keeps only the part before the first hyphen (the year) and appends -01-01, so the
        // default range starts on the first day of the current year.
        startTime = startTime.split("-")[0] + "-01-01";
        endTime = DateUtil.getCurrentDate();
        title.setText(MaintainDetail.stationname+ getResources().getString(R.string.polling_title));
        ib_right.setVisibility(View.VISIBLE);
        ib_right.setImageResource(R.drawable.style_button_addhot);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        iv_down1 = (ImageView) findViewById(R.id.iv_down1);
        iv_down2 = (ImageView) findViewById(R.id.iv_down2);
        tv_startDate.setText(startTime);
        tv_endDate.setText(endTime);
        tv_startDate.setOnClickListener(listener);
        tv_endDate.setOnClickListener(listener);
        ib_right.setOnClickListener(listener);
        iv_down1.setOnClickListener(listener);
        iv_down2.setOnClickListener(listener);
        findViewById(R.id.linear_selectDate_start).setOnClickListener(listener);
        findViewById(R.id.linear_selectDate_end).setOnClickListener(listener);
        mPullListView = (PullToRefreshListView) findViewById(R.id.list_data);// 实例化
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Header pull replaces the list with page 1; any other refresh increments page and
                // asks pollingList to append to datalist.
                if (refreshView.isHeaderShown()) {
                    pollingList(1, startTime, endTime, false);
                } else {
                    pollingList(++page, startTime, endTime, true);
                }
            }
        });
        mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent toInfo = new Intent(PollingRecordActivity.this, PollingDetailActivity.class);
                // The click position is used directly as a datalist index, and each record is
                // expected to carry an id for the detail screen.
                toInfo.putExtra(PollingDetailActivity.INSPECTID, datalist.get(position).get("id").toString());
                startActivity(toInfo);
            }
        });
        // 重新加载事件监听
        findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when online; offline it goes straight to the failure widget state
                // without issuing a request.
                if (NetworkUtil.isOnline(PollingRecordActivity.this)) {
                    base.showLoading(mPullListView, PollingRecordActivity.this);
                    pollingList(1, startTime, endTime, false);
                } else {
                    base.cotrolFailWidgetMiss(mPullListView, false, false, PollingRecordActivity.this);
                }
            }
        });
        // The request starts before the adapter is attached, but its result arrives as a handler
        // message on the main thread, so it is handled only after initView has returned and the
        // adapter exists.
        pollingList(1, startTime, endTime, false);
        adaper = new ListDataAdapter(this);
        adaper.setList(datalist);
        mPullListView.getRefreshableView().setAdapter(adaper);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads a static flag owned by UploadPollingActivity; this class never resets it, so while
        // it stays true every restart shows loading and reloads page 1.
        if (UploadPollingActivity.uploadSuccess) {
            mhandler.sendEmptyMessage(1);
            pollingList(1, startTime, endTime, false);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linear_selectDate_start:
                case R.id.tv_startDate:
                case R.id.iv_down1:
                    // Parses the displayed yyyy-MM-dd text back into numbers; the month is lowered
                    // by one for the picker, and updateDate adds it back.
                    String[] start = base.getEtValue(tv_startDate).split("-");
                    int year = Integer.valueOf(start[0]);
                    int month = Integer.valueOf(start[1]) - 1;
                    int day = Integer.valueOf(start[2]);
                    // Flag "1" marks the start date; the listener uses it to choose which field to
                    // update.
                    DialogUtils.getInstance().showDatePickerDialog(PollingRecordActivity.this, year, month, day, "1", dateListener);
                    break;
                case R.id.linear_selectDate_end:
                case R.id.tv_endDate:
                case R.id.iv_down2:
                    String[] end = base.getEtValue(tv_endDate).split("-");
                    int year1 = Integer.valueOf(end[0]);
                    int month1 = Integer.valueOf(end[1]) - 1;
                    int day1 = Integer.valueOf(end[2]);
                    DialogUtils.getInstance().showDatePickerDialog(PollingRecordActivity.this, year1, month1, day1, "2", dateListener);
                    break;
                case R.id.ib_right://上传巡检数据
                    startActivity(new Intent(PollingRecordActivity.this, UploadPollingActivity.class));
                    break;
            }
        }
    };
    /**
     * Pads to two digits, so picker month index 2 becomes 3 and then "03".
     */
    DecimalFormat df = new DecimalFormat("00");
    private DialogUtils.OnselectDateListener dateListener = new DialogUtils.OnselectDateListener() {
        @Override
        public void updateDate(int myyear, int monthofyear, int dayOfMonth, String flag) {
            // A new start date only updates the text; no request is made until an end date is
            // picked.
            if (flag.equals("1")) {
                startTime = myyear + "-" + df.format(monthofyear + 1) + "-" + df.format(dayOfMonth);
                tv_startDate.setText(startTime);
            } else {
                endTime = myyear + "-" + df.format(monthofyear + 1) + "-" + df.format(dayOfMonth);
                tv_endDate.setText(endTime);
                pollingList(1, startTime, endTime, false);
            }
        }
    };

    /**
     * Returns "MM-dd " for the start day plus an offset, but only when start and end share a month
     * (years are not compared); otherwise it returns an empty string. Example: start month 03, day
     * 05, offset 2 gives "03-07 ".
     */
    private String getMonth(int day) {
        String[] start = startTime.split("-");
        String[] end = endTime.split("-");
        String dayString = "";
        if (start[1].equals(end[1])) {
            DecimalFormat df = new DecimalFormat("00");
            int dayOfMonth = Integer.valueOf(start[2]) + day;
            dayString = df.format(Integer.valueOf(start[1])) + "-" + df.format(dayOfMonth) + " ";
        }
        return dayString;
    }

    /**
     * 巡检记录
     */
    private synchronized void pollingList(final int pageindex, String startDate, String endDate, final boolean loadMore) {
        // Offline, it only toasts and closes the refresh indicator, leaving datalist and the
        // visible rows untouched.
        if (!NetworkUtil.isOnline(this)) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
            base.onPullRefreshComplete(mPullListView);
            return;
        }
        if (datalist.size() == 0) {
            mhandler.sendEmptyMessage(1);
        }
        STCJApi.pollingList(this, MaintainDetail.stationid, startDate, endDate, new ServerCallback() {
            public boolean serverCallback(String name, final Object data, final int code, final String desc,
                                          String json, Map<String, Object> request_params) {
                LogUtil.d("pollingList", code + "-" + desc + "-" + data);
                try {
                    if (data != null) {
                        HashMap<String, Object> resultData = (HashMap<String, Object>) data;
                        // Compares the status as text, so a numeric 1000 and the string "1000"
                        // both count as success.
                        if (StringUtil.Object2String(resultData.get("resultStatus")).equals(1000 + "")) {
                            if (loadMore) {
                                // If listData is absent, addAll throws and the catch below reports
                                // a failure without a message.
                                datalist.addAll((List<Map<String, Object>>) resultData.get("listData"));
                            } else {
                                datalist.clear();
                                datalist.addAll((List<Map<String, Object>>) resultData.get("listData"));
                                page = 1;
                            }
                            mhandler.sendEmptyMessage(0);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.obj = resultData.get("resultMessage");
                            mhandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.obj = getResources().getString(R.string.hint_fail);
                        mhandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Carries no obj, so the handler skips the toast and only closes the progress
                    // and refresh state and, if the list is empty, shows the failure widgets.
                    mhandler.sendEmptyMessage(-1);
                }
                return false;
            }
        });
    }


    /**
     * Reads rows from the library Adapter's mList, which setList points at datalist.
     */
    class ListDataAdapter extends Adapter<Map<String, Object>> {
        public ListDataAdapter(Context mContext) {
            super(mContext);
        }

        private class ViewHolder {
            TextView tv_result, tv_time, tv_weather, tv_wudu;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
            ViewHolder viewHolder;
            // Inflates and caches the four TextViews once per row view; recycled views reuse them
            // through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pollingrecord, null);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_weather = (TextView) convertView.findViewById(R.id.tv_weather);
                viewHolder.tv_wudu = (TextView) convertView.findViewById(R.id.tv_wudu);
                viewHolder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // Each field shows a fixed Chinese label followed by the server value; temperature
                // also gets the unit string appended.
                viewHolder.tv_weather.setText(setTextViewHtmlColor("天气：", StringUtil.getKeyValue(map.get("weather"))));
                viewHolder.tv_wudu.setText(setTextViewHtmlColor("环境温度：", StringUtil.getKeyValue(map.get("temperature"))
                        + getResources().getString(R.string.unit_temp)));
                viewHolder.tv_result.setText(setTextViewHtmlColor("巡检结果：", StringUtil.getKeyValue(map.get("otherResult"))));
                // inspectTime is parsed as a long timestamp; a missing or non-numeric value throws
                // here, and the catch empties the time a recycled row still shows.
                viewHolder.tv_time.setText(setTextViewHtmlColor("时间：", DateUtil.formatDateTime3(Long.valueOf(StringUtil.getKeyValue(map.get("inspectTime"))))));
            } catch (Exception e) {
                viewHolder.tv_time.setText(setTextViewHtmlColor("时间：", ""));
            }
            return convertView;
        }


        private Spanned setTextViewHtmlColor(String front, String after) {
            // Renders the label in black and the value in grey through HTML font tags; the strings
            // are concatenated into the markup as-is.
            return Html.fromHtml("<font color='#000000'>" + front + "</font><font color='#666666'>" + after + "</font>");
        }
    }

    /**
     * Static class with a WeakReference, so a queued message does not hold a strong reference to
     * the activity.
     */
    private static class MyHander extends Handler {
        WeakReference<PollingRecordActivity> mActivity;

        public MyHander(PollingRecordActivity activity) {
            mActivity = new WeakReference<PollingRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PollingRecordActivity instance = mActivity.get();
            switch (msg.what) {
                case -1:// 数据加载失败
                    instance.base.closeProgress();
                    instance.base.onPullRefreshComplete(instance.mPullListView);
                    if (msg.obj != null) {
                        // Any message containing "server conne" is replaced by the localized
                        // connect_fail text; other messages are shown verbatim.
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    }
                    // Failure widgets appear only when nothing is listed, so a failed refresh
                    // keeps rows that are already shown; the first flag follows
                    // NetworkUtil.isOnline.
                    if (instance.datalist.size() <= 0) {
                        if (NetworkUtil.isOnline(instance)) {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance);
                        } else {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance);
                        }
                    }
                    break;
                case 0:// 数据加载成功
                    instance.base.closeProgress();
                    LogUtil.d("roofTopList", "success-->" + instance.datalist.size());
                    // Non-empty data refreshes the adapter and hides the failure state; an empty
                    // result takes the same empty-state path as a failure.
                    if (instance.datalist.size() > 0) {
                        instance.adaper.setList(instance.datalist);
                        instance.adaper.notifyDataSetChanged();// 刷新界面
                        instance.base.onPullRefreshComplete(instance.mPullListView);// 下拉刷新完成
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, true, instance);
                    } else {
                        instance.base.onPullRefreshComplete(instance.mPullListView);
                        if (NetworkUtil.isOnline(instance)) {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance);
                        } else {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance);
                        }
                    }
                    break;
                case 1:// 正在刷新数据，列表显示，提示窗消失
                    // Sent before a request when the list is empty, and from onRestart after an
                    // upload; offline it shows the failure state instead of loading.
                    if (NetworkUtil.isOnline(instance)) {
                        instance.base.showLoading(instance.mPullListView, instance);
                    } else {
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance);
                    }
                    break;
            }
        }
    }
}
