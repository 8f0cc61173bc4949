/*
 * Shows a paged, pull-to-refresh list of handled malfunction records and opens a record's detail
 * screen when a row is tapped. Every load goes through getExceptList, whose server callback fills
 * datalist and then posts a message to MyHander. The handler refreshes the adapter and the list's
 * loading, empty or offline widgets on the fragment's thread. Pull-down and the reload button
 * reload page 1, and pull-up appends the next page. onResume reloads page 1 when the detail
 * screen's static dealSuccess flag is set. initView must wire the list before onActivityCreated
 * starts the first load and attaches the adapter.
 */
package com.cn.tallatec.activity.malfunction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentHaveDeal extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.fragment_listview;
    }

    private PullToRefreshListView mPullListView;
    private ListDataAdapter adaper;
    /**
     * Rows as the server returns them, one map per record. The adapter, the row click and the
     * handler all read this list, and only the server callback adds or clears rows.
     */
    private List<Map<String, Object>> datalist = new ArrayList<>();
    
    /**
     * Index of the last page loaded; a pull-up that loads the next page advances it, and a
     * successful first-page reload sets it back to 1.
     */
    private int page = 1;
    /**
     * Sent as the page size on every request, both for a first-page reload and for each pull-up.
     */
    private int pageSize = 40;    //列表size

    /**
     * Created along with the fragment, so the first load can already post to it. It holds the
     * fragment only through a WeakReference, so a pending message does not keep a discarded
     * fragment reachable.
     */
    private MyHander mhandler = new MyHander(this);
    private static class MyHander extends Handler {
        WeakReference<FragmentHaveDeal> mActivity;

        public MyHander(FragmentHaveDeal ac) {
            mActivity = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing to show once the fragment has been collected or detached.
            FragmentHaveDeal instance = mActivity.get();
            if (instance == null || !instance.isAdded()) return;
            // Message codes: -1 after a failed request, 0 after datalist has been updated, 1 when
            // a load starts while no rows are listed.
            switch (msg.what) {
                case -1:    //fail
                    instance.base.closeProgress();
                    instance.base.onPullRefreshComplete(instance.mPullListView);
                    // A failure from the catch block carries no obj, so no toast is shown. A
                    // message containing "server conne" is replaced by the localized connect_fail
                    // text, and any other text is shown as is.
                    if (msg.obj != null) {
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    }
                    // When rows are already loaded, a failure keeps the same widget flags as a
                    // success (true, true). Only an empty list goes on to the online check.
                    if (instance.datalist.size() > 0) {
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, true, instance.view);
                    } else {
                        if (NetworkUtil.isOnline(instance.getActivity())) {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance.view);
                        } else {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
                        }
                    }
                    break;
                case 0:      //sucess
                    instance.base.closeProgress();
                    LogUtil.d("roofTopList", "success-->" + instance.datalist.size());
                    // With zero rows the empty or offline state is shown.
                    if (instance.datalist.size() > 0) {
                        // The adapter is pointed at datalist again and notified, so rows appended
                        // by a pull-up or replaced by a reload appear.
                        instance.adaper.setList(instance.datalist);
                        instance.adaper.notifyDataSetChanged();
                        instance.base.onPullRefreshComplete(instance.mPullListView);
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, true, instance.view);
                    } else {
                        instance.base.onPullRefreshComplete(instance.mPullListView);
                        if (NetworkUtil.isOnline(instance.getActivity())) {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance.view);
                        } else {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
                        }
                    }
                    break;
                case 1:      //connecting
                    // Sent by getExceptList only while datalist is empty, so refreshing a list
                    // that already has rows shows no loading view.
                    if (NetworkUtil.isOnline(instance.getActivity())) {
                        instance.base.showLoading(instance.mPullListView, instance.view);
                    } else {
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
                    }
                    break;
            }
        }
    }

    @Override
    public void initView() {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.lv_data);
        // BOTH enables pull-down at the top and pull-up at the bottom, and onRefresh tells the two
        // apart with isHeaderShown.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {  //pull down
                    getExceptList(1, false);
                } else {  //drop up
                    // page advances only when the next page arrives, so a failed load asks for
                    // the same page again.
                    getExceptList(page + 1, true);
                }
            }
        });
        mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(getActivity(), MalfunctionDetailActivity.class);
                it.putExtra(MalfunctionDetailActivity.IFHAVEDEAL, true);
                // The click position is used directly as the datalist index, and exId is read with
                // toString, so each row map needs an exId entry. IFHAVEDEAL is passed as true
                // here, where FragmentNoDeal passes false.
                it.putExtra(MalfunctionDetailActivity.EXID, datalist.get(i).get("exId").toString());
                startActivity(it);
            }
        });
        view.findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button shows the loading view itself before asking for page 1,
                // because getExceptList sends the loading message only when the list is empty.
                if (NetworkUtil.isOnline(getActivity())) {
                    base.showLoading(mPullListView, view);
                    getExceptList(1, false);
                } else {
                    base.cotrolFailWidgetMiss(mPullListView, false, false, view);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load starts before the adapter exists. The handler's success case uses adaper,
        // so the adapter must be in place before that message is handled.
        if (NetworkUtil.isOnline(getActivity())) {       //获取数据
            getExceptList(1, false);
        } else {
            base.cotrolFailWidgetMiss(mPullListView, false, false, view);
        }
        adaper = new ListDataAdapter(getActivity());
        adaper.setList(datalist);
        mPullListView.getRefreshableView().setAdapter(adaper);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 获取已处理的列表
     * @param pageindex
     * 	页码
     * @param isDown
     * 	是否加载更多，不是则重新加载第一页
     */
    private synchronized void getExceptList(final int pageindex, final boolean isDown) {
        // When offline, only a toast is shown and nothing is posted to the handler, so the pull
        // indicator and the list widgets are left as they were.
        if (!NetworkUtil.isOnline(getActivity())) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            if (datalist.size() == 0) { // 没有获取到网络数据,显示加载框
                mhandler.sendEmptyMessage(1);
            }

            // The second argument, 2, is the only difference from FragmentNoDeal's request, which
            // passes 1. pageindex and pageSize select which records come back.
            STCJApi.exceptList(getActivity(), 2, pageindex, pageSize, new ServerCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("exceptList", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            // A request succeeds only when resultStatus has the string form
                            // "1000". Any other status sends resultMessage to the handler as the
                            // failure text.
                            if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {     //成功

                                // Example: after the first page, page is 1. A pull-up calls with
                                // pageindex 2 and isDown true, the rows are appended and page
                                // becomes 2. A later pull-down calls with 1 and false, replacing
                                // all rows and setting page back to 1.
                                if (isDown) {   //加载更多数据
                                    datalist.addAll((List<Map<String, Object>>) map.get("data"));
                                    page = pageindex;

                                } else {    //加载第一页数据
                                    // clear runs before addAll. If data is missing, the resulting
                                    // NullPointerException is caught with the list already empty,
                                    // and the failure case then shows the empty or offline state.
                                    datalist.clear();
                                    datalist.addAll((List<Map<String, Object>>) map.get("data"));
                                    page = 1;
                                }
                                mhandler.sendEmptyMessage(0);

                            } else {    //失败
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                msg.what = -1;
                                mhandler.sendMessage(msg);
                            }

                        } else {
                            // A null payload is reported with the hint_fail text.
                            Message msg = Message.obtain();
                            msg.obj = getResources().getString(R.string.hint_fail);
                            msg.what = -1;
                            mhandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        // Any exception, such as a failed cast or a missing data list, ends in a
                        // failure message with no text.
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }

    //==============================================================
    // Adapter
    class ListDataAdapter extends Adapter<Map<String, Object>> {

        public ListDataAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows come from the adapter's own mList, which the handler points at datalist on
            // every successful load.
            Map<String, Object> item = mList.get(position);
            if (convertView == null) {
                // convertView is reused when one is passed in, so each of the three fields is set
                // on every call. This keeps a reused row from showing the previous record's text.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_malfunctionnote, null);
            }

            TextView tv_stationName = ViewHolder.get(convertView, R.id.tv_stationName);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

            tv_stationName.setText(StringUtil.getKeyValue(item.get("stationName")));
            // Handled rows show dealContent and dealTimeTxt, where the unhandled list shows
            // exContent and exTimeTxt.
            tv_content.setText("处理内容：" + StringUtil.getKeyValue(item.get("dealContent")));
            tv_time.setText(StringUtil.getKeyValue(item.get("dealTimeTxt")));

            tv_content.setTextColor(Color.parseColor("#03a41f"));

            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("needupdate", "ok2-->" + MalfunctionDetailActivity.dealSuccess);
        // dealSuccess is a static flag on MalfunctionDetailActivity. When it is set, page 1 is
        // reloaded so the list reflects the change made on that screen.
        if (MalfunctionDetailActivity.dealSuccess) {        //更新数据
            getExceptList(1, false);
        }
        // Cleared on every resume, whether or not it was set, so one update triggers one reload.
        // FragmentNoDeal only reads this flag.
        MalfunctionDetailActivity.dealSuccess = false;
    }
}
