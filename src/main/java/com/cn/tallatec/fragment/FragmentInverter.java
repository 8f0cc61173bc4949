/*
 * Shows the inverters of the station in MaintainDetail.stationid as a list under a summary header.
 * initView builds the list and header, then calls getinverterList. Its server callback replaces
 * datalist, recounts the status and generation totals in the fragment's fields, and posts a
 * message to MyHander. The handler writes those totals into the header and refreshes
 * ListDataAdapter, or closes the progress and shows the error text. Tapping a row opens
 * ReportActivity for that inverter, and the reload button sends the same request again.
 */
package com.cn.tallatec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.MaintainDetail;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.ReportActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.CustomInverterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentInverter extends BaseFragment{

    private PullToRefreshListView mPullListView;
    /**
     * Rows from the latest successful response, one map per inverter. The callback clears and
     * refills it, the adapter draws from it, and the click listener indexes into it.
     */
    private List<Map<String,Object>> datalist = new ArrayList<Map<String, Object>>();
    private ListDataAdapter adapter;
    private TextView tv_num,tv_normal,tv_error,tv_await,tv_quantityToday,tv_quantityAll;

    /**
     * Running totals and status counts are written by the request callback before it posts message
     * 0. Handler case 0 then reads them to fill the header, so they hold the values of the last
     * successful load.
     */
    float currentDayGeneration = 0;
    float allGeneration = 0;
    int status_normal = 0;
    int status_error = 0;
    int status_await = 0;
    /**
     * Created with the fragment, so messages are handled on the Looper of the thread that
     * constructs the fragment.
     */
    private MyHander mhandler = new MyHander(this);

    @Override
    public int layoutId() {
        return R.layout.fragment_inverter;
    }

    @Override
    public void initView() {

        mPullListView = (PullToRefreshListView) view.findViewById(R.id.list_msg);
        // The pull gesture is disabled, so a reload only happens through the iv_reloadData button
        // or a new initView.
        mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullListView.setScrollingWhileRefreshingEnabled(true);

        adapter = new ListDataAdapter(getActivity());
        adapter.setList(datalist);
        mPullListView.getRefreshableView().setAdapter(adapter);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_inverter_top, null);
        tv_num = (TextView) headView.findViewById(R.id.tv_num);
        tv_normal = (TextView) headView.findViewById(R.id.tv_normal);
        tv_error = (TextView) headView.findViewById(R.id.tv_error);
        tv_await = (TextView) headView.findViewById(R.id.tv_await);
        tv_quantityToday = (TextView) headView.findViewById(R.id.tv_quantityToday);
        tv_quantityAll = (TextView) headView.findViewById(R.id.tv_quantityAll);
        // The header becomes list position 0, which shifts every data row down by one.
        mPullListView.getRefreshableView().addHeaderView(headView);

        mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the header view
                if (position != 0) {
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    // Maps the list position back to datalist, so tapping position 3 opens
                    // datalist entry 2.
                    intent.putExtra(ReportActivity.INVERTERNAME, StringUtil.getKeyValue(datalist.get(position - 1).get("serialNumber")));
                    // getKeyIntValue yields a string, and Integer.valueOf parses it. A non-numeric
                    // id would throw NumberFormatException here.
                    intent.putExtra(ReportActivity.INVERTERID, Integer.valueOf(StringUtil.getKeyIntValue(datalist.get(position - 1).get("id"))));
                    startActivity(intent);
                }
            }
        });

        // Starts the first load as soon as the views exist.
        getinverterList();
        view.findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, shows the loading state before requesting. When offline, skips the
                // request and switches to the failure widget with both flags false, the same call
                // the handler makes when offline.
                if(NetworkUtil.isOnline(getActivity())) {
                    base.showLoading(mPullListView,view);
                    getinverterList();
                }else {
                    base.cotrolFailWidgetMiss(mPullListView, false, false, view);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Locks on the fragment instance, so two callers cannot start a request at the same moment.
     * The response arrives later in the callback, outside that lock.
     */
    private synchronized void getinverterList(){

        // When offline, only a toast is shown and no message reaches the handler, so the list
        // state stays as it was.
        if (!NetworkUtil.isOnline(getActivity())) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            // Posts the loading state only while nothing has been loaded yet. A reload with rows
            // already present keeps the current list on screen.
            if (datalist.size() == 0){
                mhandler.sendEmptyMessage(1);
            }
            STCJApi.inverterList(getActivity(), MaintainDetail.stationid, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {

                    LogUtil.d("inverterList",code+"-"+desc+"-"+data);

                    try{

                        if(data != null ) {
                            HashMap<String, Object> objectMap = (HashMap<String, Object>) data;
                            // Success is recognised by resultStatus reading "1000" after
                            // conversion to a string. Any other value is sent as message -1 with
                            // the server's resultMessage as the toast text.
                            if (StringUtil.Object2String(objectMap.get("resultStatus")).equals(String.valueOf(1000))) {
                                datalist.clear();
                                // The cast assumes listData is a list of maps. If listData is
                                // missing or of another type, the exception goes to the catch
                                // block below.
                                datalist.addAll((List<Map<String,Object>>)objectMap.get("listData"));
                                // 重新统计, 刷新时不在上次的总数上累加
                                allGeneration = currentDayGeneration = 0;
                                status_normal = status_error = status_await = 0;
                                for (int i=0;i<datalist.size();i++){

                                    // Each inverter's values are summed. For example, lifetime
                                    // values 100.5 and 20 give allGeneration 120.5.
                                    allGeneration += Float.valueOf(StringUtil.getKeyFloatValue(datalist.get(i).get("lifetimeGeneration")));
                                    currentDayGeneration += Float.valueOf(StringUtil.getKeyFloatValue(datalist.get(i).get("currentDayGeneration")));

                                    String status = StringUtil.getKeyIntValue(datalist.get(i).get("status"));
                                    // A status other than "1", "2" or "3" is counted in none of
                                    // the three buckets, so the three counts can add up to less
                                    // than the total inverter count.
                                    if(status.equals("1")){
                                        status_normal += 1;
                                    }else if(status.equals("2")){
                                        status_error += 1;
                                    }else if(status.equals("3")){
                                        status_await += 1;
                                    }
                                    LogUtil.d("status",status_await+"-"+status);
                                }
                                // Message 0 is posted only after all totals are computed, so the
                                // handler never reads a partial sum.
                                mhandler.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = objectMap.get("resultMessage");
                                msg.what = -1;
                                mhandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            // A null data object is reported with the generic failure string.
                            msg.obj = getResources().getString(R.string.hint_fail);
                            msg.what = -1;
                            mhandler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        // Any exception posts -1 with no text, so the progress closes but no toast
                        // is shown.
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }

    private Spanned setTextViewHtmlColor(String front,String end,String color){
        // front is inserted into the HTML unescaped. For example, front "今日:" with end "12.0KWH"
        // gives a grey "今日:" followed by "12.0KWH" in the given color.
        return Html.fromHtml("<font color='#8A8A8A'>"+front+"</font><font color='"+color+"'>"+end+"</font>");
    }

    /**
     * The signature puts end before center, but the output shows front, center, end in that order.
     * For example, ("正常：", "台", "3", "#03A41F") gives a grey "正常：", a green "3" and a grey "台".
     */
    private Spanned setTextViewHtmlColor2(String front,String end,String center,String color){
        return Html.fromHtml("<font color='#8A8A8A'>"+front+"</font><font color='"+color+"'>"+center+"</font><font color='#8A8A8A'>"+end+"</font>");
    }

    private static class MyHander extends Handler{
        /**
         * Holds the fragment weakly, so pending messages do not keep it reachable.
         */
        WeakReference<FragmentInverter> mActivity;

        public MyHander(FragmentInverter ac) {
            mActivity = new WeakReference<FragmentInverter>(ac);
        }

        // -1: request failed, 0: data loaded, 1: show loading
        @Override
        public void handleMessage(Message msg) {
            final FragmentInverter instance = mActivity.get();
            switch (msg.what){
                case -1:
                    instance.base.closeProgress();
                    if (msg.obj != null) {
                        instance.base.toastShow(msg.obj.toString());
                    }
                    break;
                case 0:
                    instance.base.closeProgress();
                    LogUtil.d("inverterList","success-->"+instance.datalist.size());
                    // An empty list fills no header fields and leaves the adapter untouched. Only
                    // the failure widget is switched, with its second flag depending on whether
                    // the device is online.
                    if (instance.datalist.size() > 0){
                        instance.tv_num.setText("逆变器总数："+instance.datalist.size()+"台");
                        instance.tv_normal.setText(instance.setTextViewHtmlColor2("正常：","台",instance.status_normal+"","#03A41F"));
                        instance.tv_error.setText(instance.setTextViewHtmlColor2("故障：","台",instance.status_error+"","#FF1A20"));
                        instance.tv_await.setText(instance.setTextViewHtmlColor2("待机：","台",instance.status_await+"","#E9CF81"));
                        instance.tv_quantityToday.setText(instance.setTextViewHtmlColor("今日发电量：",instance.currentDayGeneration+"KWH","#9e7ab7"));
                        instance.tv_quantityAll.setText(instance.setTextViewHtmlColor("累计发电量：",instance.allGeneration+"KWH","#689bd5"));
                        instance.adapter.setList(instance.datalist);
                        instance.adapter.notifyDataSetChanged();
                        // When there is data, the refresh is marked complete and the failure
                        // widget is called with both flags true.
                        instance.base.onPullRefreshComplete(instance.mPullListView);
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView,true,true,instance.view);
                    }else{
                        if (NetworkUtil.isOnline(instance.getActivity())){
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView,true,false,instance.view);
                        }else {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView,false,false,instance.view);
                        }

                    }
                    break;
                case 1:
                    // Case 1 checks the network again, so going offline between the send and the
                    // handling shows the failure widget instead of the loading state.
                    if (NetworkUtil.isOnline(instance.getActivity())){
                        instance.base.showLoading(instance.mPullListView,instance.view);
                    }else {
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView,false,false,instance.view);
                    }
                    break;
            }
        }
    }

    /**
     * A non-static inner class that reads rows from mList of the base Adapter, which initView and
     * handler case 0 set to datalist.
     */
    class ListDataAdapter extends cn.selmero.mylibrary.pulltorefresh.Adapter<Map<String, Object>> {

        public ListDataAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Each row view is inflated once, with its children looked up once and stored in the
            // tag. Recycled views reuse that holder, so only the values are rebound below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_inverterlist, null);

                holder.inverter1 = (CustomInverterItem) convertView.findViewById(R.id.inverter1);
                holder.inverter2 = (CustomInverterItem) convertView.findViewById(R.id.inverter2);

                holder.tv_inverterName = (TextView) convertView.findViewById(R.id.tv_inverterName);
                holder.tv_inverterState = (TextView) convertView.findViewById(R.id.tv_inverterState);
                holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_inverterName.setText(""+StringUtil.getKeyValue(mList.get(position).get("serialNumber")));

            // Reads status with getKeyValue, while the header count reads it with getKeyIntValue.
            String status = StringUtil.getKeyValue(mList.get(position).get("status"));
            //状态(1:正常;2:故障;3:待机)
            if(status.equals("1")){
                holder.tv_inverterState.setText("正常");
                holder.iv_flag.setImageResource(R.drawable.icon_inverter_normal);
                holder.tv_inverterState.setTextColor(Color.parseColor("#03A41F"));
            }else if(status.equals("2")){
                holder.tv_inverterState.setText("故障");
                holder.iv_flag.setImageResource(R.drawable.icon_inverter_error);
                holder.tv_inverterState.setTextColor(Color.parseColor("#FF1A20"));
            }else if(status.equals("3")){
                holder.tv_inverterState.setText("待机");
                holder.iv_flag.setImageResource(R.drawable.icon_inverter_await);
                holder.tv_inverterState.setTextColor(Color.parseColor("#E9CF81"));
            }else {
                // An unknown status is shown as its raw text with the standby icon. The text color
                // is not set in this branch.
                holder.tv_inverterState.setText(status);
                holder.iv_flag.setImageResource(R.drawable.icon_inverter_await);
            }

            // The first column gets DC voltage and current, A, B and C phase output current, and A
            // phase output voltage.
            List<String> list2 = new ArrayList<String>();
            list2.add("输入电压:"+StringUtil.getKeyValue(mList.get(position).get("DCVoltage"))+"V");
            list2.add("输入电流:"+StringUtil.getKeyValue(mList.get(position).get("DCCurrent"))+"A");
            list2.add("A项输出电流:"+StringUtil.getKeyValue(mList.get(position).get("ACCurrentA"))+"A");
            list2.add("B项输出电流:"+StringUtil.getKeyValue(mList.get(position).get("ACCurrentB"))+"A");
            list2.add("C项输出电流:"+StringUtil.getKeyValue(mList.get(position).get("ACCurrentC"))+"A");
            list2.add("A项输出电压:"+StringUtil.getKeyValue(mList.get(position).get("ACVoltageA"))+"V");
            holder.inverter1.setTextViewListValue(list2);

            // The second column gets frequency, DC and AC power, internal temperature, and B and C
            // phase output voltage. Each label is followed by its unit.
            List<String> list3 = new ArrayList<String>();
            list3.add("频率:"+StringUtil.getKeyValue(mList.get(position).get("gridFrequency"))+"Hz");
            list3.add("输入功率:"+StringUtil.getKeyValue(mList.get(position).get("DCPower"))+"KW");
            list3.add("输出功率:"+StringUtil.getKeyValue(mList.get(position).get("ACPower"))+"KW");
            list3.add("机内温度:"+StringUtil.getKeyValue(mList.get(position).get("inverterTemperature"))+"℃");
            list3.add("B项输出电压:"+StringUtil.getKeyValue(mList.get(position).get("ACVoltageB"))+"V");
            list3.add("C项输出电压:"+StringUtil.getKeyValue(mList.get(position).get("ACVoltageC"))+"V");

            holder.inverter2.setTextViewListValue(list3);

            return convertView;
        }

        /**
         * Caches the five child views of one row layout so getView can skip findViewById when
         * reusing a row.
         */
        private class ViewHolder {
            CustomInverterItem inverter1,inverter2;
            TextView tv_inverterName,tv_inverterState;
            ImageView iv_flag;
        }
    }
}
