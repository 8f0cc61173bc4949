/*
 * Shows combiner-box readings for one station as a table turned on its side: each column is one
 * box and each list row is one measurement. initView starts the network request. Its callback
 * rebuilds headdata (the column titles) and datalist (the row maps), then sends message 0 to
 * MyHander. On that message, setListData adds the header cells and attaches the adapter. When the
 * header's scroll view scrolls, every row's scroll view follows it, and touches on the list are
 * passed to the header so header and rows move together. Any failure sends message -1, which
 * closes the progress display and shows a toast when there is text.
 */
package com.cn.tallatec.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.view.ScrollListView.MyHScrollView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 *
 * <p>汇流箱界面</p>
 */
public class FragmentCombinerBox extends BaseFragment{

	private ListView lv_combinerbox;
	/**
	 * Column titles in server order; index i here matches index i of every row's value list.
	 */
	private List<String> headdata = new ArrayList<>();
	/**
	 * Each map holds "head" (row label), "value" (a List<String> with one entry per box) and
	 * "type" ("1", "2" or "0"), which picks how getView renders the cells. A successful load makes
	 * 5 summary rows plus 32 branch-current rows, 37 in all.
	 */
	private List<Map<String, Object>> datalist = new ArrayList<>();
	private ListDataAdapter adapter;
	RelativeLayout mHead;
	LinearLayout linear_menu_top;
	/**
	 * Carries results from the request callback to handleMessage; what -1 means error and 0 means
	 * data ready.
	 */
	private MyHander mhandler = new MyHander(this);

	@Override
	public int layoutId() {
		return R.layout.fragment_combinerbox;
	}

	@Override
	public void initView() {
		lv_combinerbox = (ListView) view.findViewById(R.id.lv_combinerbox);
		linear_menu_top=(LinearLayout)view.findViewById(R.id.linear_menu);
		adapter = new ListDataAdapter(getActivity());
		// The adapter is created before the request starts, because setListData uses it when
		// message 0 arrives.
		combinerBoxList();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Attaches the adapter to whatever datalist holds at this point; setListData attaches it
		// again once the data is filled.
		adapter.setList(datalist);
		lv_combinerbox.setAdapter(adapter);
	}

	private synchronized void combinerBoxList(){
		if (!NetworkUtil.isOnline(getActivity())) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
		} else {
			// Message 1 is sent only when nothing has loaded yet; handleMessage has no case for
			// it, so it ends in the default branch.
			if (datalist.size() == 0) {
				mhandler.sendEmptyMessage(1);
			}
			STCJApi.combinerBoxList(getActivity(), com.cn.tallatec.activity.MaintainDetail.stationid, new ServerCallback() {

				@Override
				public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
					LogUtil.d("combinerBoxList", code+"-"+desc+"-"+data);
					try{
						if(data != null){
							HashMap<String, Object> maps = (HashMap<String, Object>)data;
							// resultStatus is compared as a string, so a number 1000 and the
							// string "1000" both pass; any other status sends -1 with the server's
							// resultMessage.
							if(StringUtil.Object2String(maps.get("resultStatus")).equals(String.valueOf(1000))){
								List<Map<String, Object>> datas = (List<Map<String, Object>>)maps.get("listData");

								//head
								headdata.clear();
								for(int i = 0;i<datas.size();i++){
									headdata.add("#" + datas.get(i).get("id") +"汇流箱");
								}

								datalist.clear();

								//防雷故障
								datalist.add(setElseData(datas, "防雷故障", "thunderException", "1"));

								//断路器跳闸
								datalist.add(setElseData(datas, "断路器跳闸", "turnOff", "2"));

								//实时电压(V)
								datalist.add(setElseData(datas, "实时电压(V)", "voltage", "0"));

								//实时总电流(A)
								datalist.add(setElseData(datas, "实时总电流(A)", "galvanism", "0"));

								//实时总功率(KW)
								datalist.add(setElseData(datas, "实时总功率(KW)", "power", "0"));

								//电流1-32路电流
								for(int i = 0 ;i < 32; i++){
									Map<String, Object> map = new HashMap<>();
									List<String> value = new ArrayList<String>();
									for(int j = 0 ;j < datas.size(); j++){
										value.add(StringUtil.getKeyValue(datas.get(j).get("galvanism" + (i + 1))));
									}
									map.put("head", "第"+(i + 1)+"路电流");
									map.put("value", value);
									map.put("type", "0");
									datalist.add(map);
								}
								mhandler.sendEmptyMessage(0);

							}else{
								Message msg = Message.obtain();
								msg.obj = maps.get("resultMessage");
								msg.what = -1;
								mhandler.sendMessage(msg);
							}
						}else{
							Message msg = Message.obtain();
							msg.obj = getResources().getString(R.string.hint_fail);
							msg.what = -1;
							mhandler.sendMessage(msg);
						}
					}catch(Exception e){
						// An exception sends -1 with no obj, so the progress display closes but no
						// toast is shown.
						mhandler.sendEmptyMessage(-1);
					}
					return false;
				}
			});
		}
	}

	/**获取数据类型一致的数据
	 * @param datas 总数据
	 * @param name 参数名称
	 * @param valueName 判断的数据
	 * @param type 数据类型：1防雷故障，2断路器状态，0其余
	 * @return 一行数据
	 */
	private Map<String, Object> setElseData(List<Map<String, Object>> datas, String name, String valueName, String type){
		// Gathers one field from every box, in the same order as headdata, so that value j of the
		// row sits under column title j.
		Map<String, Object> mapValue = new HashMap<>();
		List<String> values = new ArrayList<String>();
		for(int j = 0;j<datas.size();j++){
			values.add(StringUtil.getKeyValue(datas.get(j).get(valueName)));
		}
		mapValue.put("head", name);
		mapValue.put("value", values);
		mapValue.put("type", type);
		return mapValue;
	}

	/**
	 * One fixed width is used for both header and row cells so the columns line up.
	 */
	private int tagwidth=210;
	/**设置初始数据*/
	private void setListData(){
		for(int i=0;i<headdata.size();i++){
			TextView text=(TextView)LayoutInflater.from(getActivity()).inflate(R.layout.item_box_textview, null);
			text.setText(headdata.get(i));
			text.setTextColor(Color.parseColor("#000000"));
			text.setWidth(tagwidth);
			linear_menu_top.addView(text);
		}
		// getView reads mHead to find the header scroll view, so mHead must be assigned before the
		// list has rows to inflate.
		mHead = (RelativeLayout) view.findViewById(R.id.head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(Color.parseColor("#ffffff"));
		// The header and the list share the same listener, so a touch on either one is passed to
		// the header's scroll view.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		lv_combinerbox.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		adapter.setList(datalist);
		lv_combinerbox.setAdapter(adapter);
	}

	class ListDataAdapter extends Adapter<Map<String, Object>> {

		public ListDataAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The number of cells is fixed when the view is first inflated, from this row's
				// value count. Every row has one value per box, so a recycled view has enough
				// cells for any row.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_combinerboxlist, null);
				holder.linear_itemcombinerbox = (RelativeLayout) convertView.findViewById(R.id.linear_itemcombinerbox);
				MyHScrollView scrollView1 = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
				holder.linear_menu = (LinearLayout) convertView.findViewById(R.id.linear_menu);
				holder.txt1 = (TextView) convertView.findViewById(R.id.textView1);

				MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
				// Each newly inflated row adds its own listener to the header scroll view, so
				// scrolling the header moves that row to the same offset.
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));

				holder.viewlist = new ArrayList<View>();
				List<String> value = (List<String>) mList.get(position).get("value");
				for(int i= 0;i<value.size();i++){
					TextView text=(TextView)LayoutInflater.from(getActivity()).inflate(R.layout.item_box_textview, null);
					text.setWidth(tagwidth);
					text.setTextColor(Color.parseColor("#333333"));
					holder.linear_menu.addView(text);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Position 0 and other even positions get grey and odd ones get white; for example,
			// position 3 is white.
			if (position == 0) {
				holder.linear_itemcombinerbox.setBackgroundColor(Color.parseColor("#F2F2F2"));
			} else {
				if (position % 2 == 0) {
					holder.linear_itemcombinerbox.setBackgroundColor(Color.parseColor("#F2F2F2"));
				} else {
					holder.linear_itemcombinerbox.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}
			holder.txt1.setText(mList.get(position).get("head").toString());
			holder.txt1.setTextColor(Color.parseColor("#333333"));

			List<String> values = (List<String>) mList.get(position).get("value");
			LogUtil.d("getChildCount", "" + holder.linear_menu.getChildCount());
			for (int i = 0; i < holder.linear_menu.getChildCount(); i++) {
				TextView text = (TextView) holder.linear_menu.getChildAt(i);
				// The raw string is formatted by getKeyFloatValue before the status checks, so
				// those checks compare the formatted text with "1".
				String value = StringUtil.getKeyFloatValue(values.get(i));
				String type = StringUtil.getKeyValue(mList.get(position).get("type"));
				//0:其余，1防雷故障，2断路器状态
				if(type.equals("1")){
					if (value.equals("1")) {
						text.setText("正常");
						setTextViewDrawable(text, R.drawable.shape_circle_green);
					} else {
						text.setText("故障");
						setTextViewDrawable(text, R.drawable.shape_circle_red);
					}
				}else if(type.equals("2")){
					if (value.equals("1")) {
						text.setText("正常");
						setTextViewDrawable(text, R.drawable.shape_circle_green);
					} else {
						text.setText("跳闸");
						setTextViewDrawable(text, R.drawable.shape_circle_red);
					}
				}else{
					// Removes any dot left on a recycled cell that earlier showed a status row.
					text.setCompoundDrawables(null, null, null, null);
					text.setText(value);
				}
			}
			return convertView;
		}

		private void setTextViewDrawable(TextView textview, int drawableleft){
			Drawable drawable = getResources().getDrawable(drawableleft);
			// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
			// to its own minimum size first; the negative padding then draws the text closer to
			// the dot.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview.setCompoundDrawables(drawable, null, null, null);
			textview.setCompoundDrawablePadding(-50);
		}

		/**测试数据*/
		private void test(TextView textView){
			// Shows a random value from 0 up to 100 with one decimal, and uses red text about one
			// time in three.
			float value = new Random().nextFloat() * 100;
			DecimalFormat df = new DecimalFormat("0.0");
			textView.setText(df.format(value));
			if (new Random().nextInt(3) == 2) {
				textView.setTextColor(getResources().getColor(R.color.red1));
			} else {
				textView.setTextColor(Color.parseColor("#666666"));
			}
		}

		private class ViewHolder {
			RelativeLayout linear_itemcombinerbox;
			TextView txt2;
			TextView txt3;
			TextView txt4;
			TextView txt5;
			TextView txt6;
			LinearLayout linear_menu;
			TextView txt1;
			List<View> viewlist;
			HorizontalScrollView scrollView;
		}

		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Moves this row's scroll view to the header's new offset.
				mScrollViewArg.smoothScrollTo(l, t);
			}

		}
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the list still handles vertical
			// scrolling and clicks.
			return false;
		}
	}

	private static class MyHander extends Handler {
		WeakReference<FragmentCombinerBox> mActivity;

		public MyHander(FragmentCombinerBox ac) {
			// Holding the fragment weakly keeps queued messages from keeping the fragment alive.
			mActivity = new WeakReference<FragmentCombinerBox>(ac);
		}

		public void handleMessage(Message msg) {
			FragmentCombinerBox instance = mActivity.get();
			switch (msg.what) {
			case -1:
				instance.base.closeProgress();
				if (msg.obj != null) {
					// A message that contains "server conne" is replaced with the connect_fail
					// string; any other text is shown as it is.
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
					} else {
						instance.base.toastShow(msg.obj.toString());
					}
				}
				if (instance.datalist.size() <= 0) {
				}
				break;
			case 0:
				instance.base.closeProgress();
				// The header and adapter are set up only when the callback produced rows.
				if (instance.datalist.size() > 0) {
					instance.setListData();
				}
				break;
			default:
				break;
			}
		}
	}
}
