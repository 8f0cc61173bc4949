/*
 * Loads the user's team members from the server and shows them as rows in a pull-to-refresh list,
 * with loading and failure views. initView sets up the title bar, a search toggle, a reload button
 * and the list, then calls myTeamList. myTeamList sends the request through STCJApi. Its callback
 * refills datalist and posts a status code to MyHander: 1 means start loading, 0 means success and
 * -1 means failure. MyHander then updates the progress view, toasts and failure widgets.
 * ListDataAdapter shares the same datalist and draws each map as one row with an avatar and
 * labeled fields.
 */
package com.cn.tallatec.activity.personalcenter;

import android.content.Context;
import android.os.AsyncTask;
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
import android.widget.RatingBar;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTeamActivity extends BaseActivity {
    private PullToRefreshListView mPullListView;
    /**
     * Rows from the last successful response. The adapter holds this same list object, so it is
     * cleared and refilled in place rather than replaced. Its size decides whether the loading or
     * failure views are shown.
     */
    private List<Map<String, Object>> datalist = new ArrayList<>();
    private ListDataAdapter adaper;
    /**
     * Receives status codes from the server callback so all UI changes go through the handler. It
     * holds the activity only through a weak reference.
     */
    private MyHander mhandler = new MyHander(this);
    private int page = 1;
    /**
     * Search panel and its result list, toggled by the right title-bar button.
     */
    private View linear_search;
    private ListView list_search;

    @Override
    public int layoutId() {
        return R.layout.activity_teamlist;
    }

    @Override
    public void initView() {
        linear_search = findViewById(R.id.linear_search);
        list_search = (ListView) findViewById(R.id.list_search);
        //头部
        title.setText(getResources().getString(R.string.myteam_title));
        ib_right.setVisibility(View.VISIBLE);
        ib_right.setImageResource(R.drawable.icon_search);
        mPullListView = (PullToRefreshListView) findViewById(R.id.list_data);
        // With the mode set to DISABLED, a pull gesture on the list does not start a refresh.
        mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both branches reload the whole list, so header and footer refreshes behave the
                // same.
                if (refreshView.isHeaderShown()) {
                    myTeamList();
                } else {
                    myTeamList();
                }
                // Ends the refresh indicator after a fixed delay, whether or not the request has
                // returned by then.
                new GetDataTask().execute();
            }
        });
        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the search panel also hides the search result list. Showing the panel
                // leaves that list's visibility as it was.
                if (linear_search.getVisibility() == View.VISIBLE) {
                    linear_search.setVisibility(View.GONE);
                    list_search.setVisibility(View.GONE);
                } else {
                    linear_search.setVisibility(View.VISIBLE);
                }
            }
        });
        //条目点击
        mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //加载失败点击事件
        findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload button on the failure view. When online, it shows the loading state and
                // requests again. When offline, it makes the same cotrolFailWidgetMiss call with
                // false flags that the handler makes for the offline case.
                if (NetworkUtil.isOnline(MyTeamActivity.this)) {
                    base.showLoading(mPullListView, MyTeamActivity.this);
                    myTeamList();
                } else {
                    base.cotrolFailWidgetMiss(mPullListView, false, false, MyTeamActivity.this);
                }
            }
        });

        // The adapter is bound to datalist by reference. Rows that the callback adds later appear
        // once the handler calls notifyDataSetChanged.
        myTeamList();
        adaper = new ListDataAdapter(this);
        adaper.setList(datalist);
        mPullListView.getRefreshableView().setAdapter(adaper);
    }

    /**
     * 我的团队
     */
    private synchronized void myTeamList() {
        // When offline, only a toast appears and no handler message is sent, so the current views
        // stay as they are.
        if (!NetworkUtil.isOnline(MyTeamActivity.this)) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            // The loading view is shown only for the first load. A reload while rows are listed
            // replaces them without covering the list.
            if (datalist.size() == 0) {
                mhandler.sendEmptyMessage(1);//显示加载对话框
            }
            STCJApi.myTeamList(MyTeamActivity.this, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("roofTopList", code + "-" + desc + "-" + data);
                    try {
                        if (null != data) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                            // resultStatus is compared as the text "1000". Any other value takes
                            // the failure path, with resultMessage as the toast text.
                            if (resultStatus.equals(String.valueOf(1000))) {
                                // Old rows are dropped before new ones are added, so a successful
                                // reload replaces the list. An empty data array leaves the list
                                // empty, and the handler then shows the failure view.
                                datalist.clear();
                                @SuppressWarnings("unchecked")
                                List<Map<String, Object>> back = (List<Map<String, Object>>) map.get("data");
                                datalist.addAll(back);
                                page = 1;
                                mhandler.sendEmptyMessage(0);//显示加载成功
                            } else {
                                Message msg = Message.obtain();
                                msg.what = -1;
                                msg.obj = map.get("resultMessage");
                                mhandler.sendMessage(msg);//显示加载失败
                            }
                        } else {
                            // A null response body is reported with the generic failure string
                            // from resources.
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.obj = getResources().getString(R.string.hint_fail);
                            mhandler.sendMessage(msg);//显示加载失败
                        }
                    } catch (Exception e) {
                        // Cast or parse errors end here. The message carries no text, so the
                        // handler shows no toast but still shows the failure view if the list is
                        // empty.
                        mhandler.sendEmptyMessage(-1);//显示加载失败
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Waits 1.5 seconds off the main thread and returns no data. onPostExecute then ends the
     * pull-refresh indicator on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        protected void onPostExecute(String[] result) {
            base.onPullRefreshComplete(mPullListView);
        }
    }

    /**
     * Maps status codes to UI changes: -1 for failure, 0 for success, 1 for start loading. The
     * weak reference keeps a pending message from holding a finished activity in memory.
     */
    private static class MyHander extends Handler {
        WeakReference<MyTeamActivity> mActivity;

        public MyHander(MyTeamActivity ac) {
            mActivity = new WeakReference<MyTeamActivity>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            final MyTeamActivity instance = mActivity.get();
            switch (msg.what) {
                case -1://处理失败
                    instance.base.closeProgress();
                    if (null != msg.obj) {
                        // Any message containing "server conne" is replaced by the localized
                        // connection-failure text. Other messages are shown as sent.
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    }
                    // The failure widget appears only when nothing is listed; when rows exist, the
                    // failure is reported by the toast alone. The first flag passed is whether the
                    // device is online.
                    if (instance.datalist.size() <= 0) {//如果没有数据
                        if (NetworkUtil.isOnline(instance)) {//联网
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance);
                        } else {//没联网
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance);
                        }
                    }
                    break;
                case 0://处理成功
                    instance.base.closeProgress();
                    LogUtil.d("roofTopList", "success-->" + instance.datalist.size());
                    // A success with zero rows is shown the same way as a failure on an empty
                    // list.
                    if (instance.datalist.size() > 0) {
                        // setList receives the same datalist object the adapter already holds.
                        // notifyDataSetChanged then redraws the rows.
                        instance.adaper.setList(instance.datalist);
                        instance.adaper.notifyDataSetChanged();
                        instance.base.onPullRefreshComplete(instance.mPullListView);
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, true, instance);
                    } else {
                        if (NetworkUtil.isOnline(instance)) {//联网
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance);
                        } else {//没联网
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance);
                        }
                    }
                    break;
                // Sent by myTeamList before the request, and only when the list is empty.
                case 1:
                    if (NetworkUtil.isOnline(instance)) {//联网
                        instance.base.showLoading(instance.mPullListView, instance);
                    } else {//没联网
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Builds one row per map from item_myteam. A new row view is inflated only when convertView is
     * null, and each child view is looked up through com.cn.tallatec.view.ViewHolder.get on every
     * call.
     */
    class ListDataAdapter extends Adapter<Map<String, Object>> {

        public ListDataAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup vg) {
            // Each element is cast to HashMap, matching the maps copied in from the server
            // response.
            HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myteam, null);
            }
            ImageView iv_logo = (ImageView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.iv_logo);
            TextView tv_accountName = (TextView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.tv_accountName);
            TextView tv_name = (TextView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_phone = (TextView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.tv_phone);
            TextView tv_grade = (TextView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.tv_grade);
            TextView tv_work = (TextView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.tv_work);
            TextView tv_gangwei = (TextView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.tv_gangwei);
            TextView tv_address = (TextView) com.cn.tallatec.view.ViewHolder.get(convertView, R.id.tv_address);

            // Any exception while filling the row is ignored. The remaining fields then keep what
            // a previous binding of a recycled view set.
            try {
                TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(map.get("portraitUrl")),
                        iv_logo, TCGJApplication.getOption(R.drawable.icon_default_vatar));
                tv_accountName.setText(StringUtil.getKeyValue(map.get("userName")));
                // Each label and value become one styled line. For example, the label "姓名：" with
                // value "X" gives a black label followed by a gray "X".
                tv_name.setText(setTextViewHtmlColor("姓名：", StringUtil.getKeyValue(map.get("realName"))));
                tv_phone.setText(setTextViewHtmlColor("手机号：", StringUtil.getKeyValue(map.get("userPhone"))));
                tv_grade.setText(setTextViewHtmlColor("级别：", StringUtil.getKeyValue(map.get("jobLevel"))));
                tv_work.setText(setTextViewHtmlColor("职称：", StringUtil.getKeyValue(map.get("jobTitle"))));
                tv_gangwei.setText(setTextViewHtmlColor("岗位：", StringUtil.getKeyValue(map.get("job"))));
                tv_address.setText(setTextViewHtmlColor("负责区域：", StringUtil.getKeyValue(map.get("manageTypeTxt"))));
            } catch (Exception e) {

            }

            return convertView;
        }

        private Spanned setTextViewHtmlColor(String front, String after) {
            // The label is colored #000000 and the value #6e6e6e in one Spanned. Both strings are
            // placed into the markup as they are.
            Spanned html = Html.fromHtml("<font color='#000000'>" + front + "</font><font color='#6e6e6e'>" + after + "</font>");
            return html;
        }

        private class ViewHolder {
            ImageView iv_logo;
            TextView tv_roofType;
            TextView tv_roofArea;
            TextView tv_CaiguangArea;
            RatingBar rb_recommend;
            TextView tv_direction;
        }

    }
}
