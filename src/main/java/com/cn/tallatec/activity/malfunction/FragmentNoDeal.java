/*
 * Shows a paged, pull-to-refresh list of unhandled malfunction records and opens a record's detail
 * screen when a row is tapped. On return, it drops the tapped row if the static dealSuccess flag
 * is set. Loading works as in FragmentHaveDeal: getExceptList's server callback fills datalist and
 * posts to MyHander, which updates the adapter and the loading, empty or offline widgets on the
 * fragment's thread. Pull-down and the reload button reload page 1, and pull-up appends the next
 * page. The removal in onResume depends on postion, which the item click stores before starting
 * the detail screen.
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

public class FragmentNoDeal extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.fragment_listview;
    }

    private PullToRefreshListView mPullListView;
    private ListDataAdapter adaper;
    /**
     * Rows as the server returns them. Only the server callback and onResume change this list.
     */
    private List<Map<String, Object>> datalist = new ArrayList<>();
    
    /**
     * Number of the last page that loaded successfully. A pull-up that succeeds stores the page it
     * requested, and a first-page reload that succeeds stores 1.
     */
    private int page = 1;
    private int pageSize = 40;    //列表size
    /**
     * Index of the last tapped row, or -1 before any tap. onResume removes the datalist entry at
     * this index when the detail screen has set dealSuccess.
     */
    private int postion = -1;

    /**
     * It holds the fragment only through a WeakReference, so a pending message does not keep a
     * discarded fragment reachable.
     */
    private MyHander mhandler = new MyHander(this);
    private static class MyHander extends Handler {
        WeakReference<FragmentNoDeal> mActivity;

        public MyHander(FragmentNoDeal ac) {
            mActivity = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing to show once the fragment has been collected or detached.
            FragmentNoDeal instance = mActivity.get();
            if (instance == null || !instance.isAdded()) return;
            // Message codes: -1 for a failed request, 0 once datalist is updated, 1 when a load
            // begins with no rows listed.
            switch (msg.what) {
                case -1:    //fail
                    instance.base.closeProgress();
                    instance.base.onPullRefreshComplete(instance.mPullListView);
                    // An obj containing "server conne" is shown as the localized connect_fail
                    // text. A failure from the catch block has no obj, so no toast is shown.
                    if (msg.obj != null) {
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    }
                    // Rows that are already listed stay visible after a failure. Only an empty
                    // list falls back to the online check.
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
                        // Pointing the adapter at datalist again and notifying it makes appended
                        // or replaced rows appear.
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
                    // Sent only while datalist is empty, so a refresh over existing rows keeps
                    // them visible instead of showing the loading view.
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
        // BOTH allows both pull directions, and onRefresh uses isHeaderShown to pick a reload or
        // the next page.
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
                it.putExtra(MalfunctionDetailActivity.IFHAVEDEAL, false);
                it.putExtra(MalfunctionDetailActivity.EXID, datalist.get(i).get("exId").toString());
                // The index is stored before startActivity so onResume can find the same row after
                // the detail screen closes. IFHAVEDEAL is passed as false for this list.
                postion = i;
                startActivity(it);
            }
        });
        view.findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown here directly, because getExceptList shows it only
                // when no rows are listed.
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
        // The first load is requested before the adapter is created and attached. The handler's
        // success case uses adaper, so the adapter must exist before that message is handled.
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
     * 获取未处理的列表
     * @param pageindex
     * 	页码
     * @param isDown
     * 	是否加载更多，不是则重新加载第一页
     */
    private synchronized void getExceptList(final int pageindex, final boolean isDown) {
        // Offline, the method only toasts and posts nothing, so the handler's widget updates and
        // refresh completion do not run.
        if (!NetworkUtil.isOnline(getActivity())) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            if (datalist.size() == 0) { // 没有获取到网络数据,显示加载框
                mhandler.sendEmptyMessage(1);
            }

            // Passes 1 where FragmentHaveDeal passes 2; the rest of the request is the same.
            STCJApi.exceptList(getActivity(), 1, pageindex, pageSize, new ServerCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("exceptList", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            // Only a resultStatus whose string form is "1000" counts as success.
                            // Otherwise resultMessage becomes the failure text.
                            if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {     //成功

                                // Example: with page at 3, a pull-up requests pageindex 4. On
                                // success, those rows are appended and page becomes 4. On failure
                                // page stays 3, so the next pull-up asks for 4 again.
                                if (isDown) {   //加载更多数据
                                    datalist.addAll((List<Map<String, Object>>) map.get("data"));
                                    page = pageindex;

                                } else {    //加载第一页数据
                                    // The list is cleared before addAll. A missing data list
                                    // therefore leaves it empty when the exception is caught, and
                                    // the failure case shows the empty or offline state.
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
                        // Any exception, such as a failed cast or a null data list, ends in a
                        // failure message with no text, so no toast is shown.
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
            // Reads from the adapter's mList, which is datalist after setList.
            Map<String, Object> item = mList.get(position);
            if (convertView == null) {
                // A passed-in convertView is reused, so every field is set below on each call to
                // replace the previous record's values.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_malfunctionnote, null);
            }

            TextView tv_stationName = ViewHolder.get(convertView, R.id.tv_stationName);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

            tv_stationName.setText(StringUtil.getKeyValue(item.get("stationName")));
            // Unhandled rows show exContent and exTimeTxt, where the handled list shows
            // dealContent and dealTimeTxt.
            tv_content.setText("故障内容：" + StringUtil.getKeyValue(item.get("exContent")));
            tv_content.setTextColor(Color.parseColor("#fb494e"));
            tv_time.setText(StringUtil.getKeyValue(item.get("exTimeTxt")));

            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("needupdate", "ok1-->" + MalfunctionDetailActivity.dealSuccess);
        // Removes only the tapped row instead of reloading, so pages already loaded stay. This
        // needs postion to still point at that row, which holds only if datalist has not been
        // reloaded or reordered since the tap. The flag is not cleared here;
        // FragmentHaveDeal.onResume resets it.
        if (postion != -1 && MalfunctionDetailActivity.dealSuccess) {   //刷新删除item
            datalist.remove(postion);
            adaper.setList(datalist);
            adaper.notifyDataSetChanged();
        }
    }
}
