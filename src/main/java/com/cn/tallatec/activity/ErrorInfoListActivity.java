/*
 * Shows a month's fault reports for the station whose id and name sit in MaintainDetail's static
 * fields, as a table whose rows scroll sideways in step with a fixed header. pollingList asks
 * STCJApi for the chosen month and fills the shared datalist from the server thread, then posts a
 * code to MyHander: 1 shows loading, 0 refreshes the list, -1 reports failure. MyHander applies
 * the result to the views on the handler's thread. Touches on the header or the list are passed to
 * the header's scroll view, whose scroll changes are then copied to every inflated row.
 */
package com.cn.tallatec.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;
import cn.selmero.mylibrary.view.ScrollListView.MyHScrollView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.DialogUtils;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.ViewHolder;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ErrorInfoListActivity.java
 * @Description: 故障信息列表
 */
public class ErrorInfoListActivity extends BaseActivity {
	RelativeLayout view_head;
	TextView tv_date;
	MyHScrollView headSrcrollView;
	private PullToRefreshListView mPullListView;
	private List<Map<String, Object>> datalist = new ArrayList<>();
	private ListDataAdapter adapter;
	/**
	 * Month in yyyy-MM form, sent with every request; initView replaces this first value with the
	 * current month.
	 */
	String startTime = "2016-12";
	/**
	 * The picker is opened with flag "1", so only that flag is handled. The month arrives
	 * zero-based: myyear 2017 with monthofyear 2 gives "2017-03". The list is then reloaded,
	 * replacing the old rows.
	 */
	private DialogUtils.OnselectDateListener dateListener = new DialogUtils.OnselectDateListener() {
		@Override
		public void updateDate(int myyear, int monthofyear, int dayOfMonth,String flag) {
			DecimalFormat df = new DecimalFormat("00");
			if(flag.equals("1")){
				startTime = myyear + "-" + df.format(monthofyear + 1);
				tv_date.setText(startTime);
				pollingList(startTime, false);
			}
		}
	};
	/**
	 * Weak holder of this activity, so queued messages don't keep a closed screen alive.
	 */
	private MyHander mhandler = new MyHander(this);

	@Override
	public int layoutId() {
		return R.layout.activity_errorinfolist;
	}

	@Override
	public void initView() {
		title.setText(MaintainDetail.stationname+getResources().getString(R.string.errorlist_title));
		ib_right.setVisibility(View.INVISIBLE);
		tv_date = (TextView) findViewById(R.id.tv_date);
		view_head = (RelativeLayout) findViewById(R.id.view_head);
		view_head.setFocusable(true);
		view_head.setClickable(true);
		view_head.setBackgroundColor(Color.parseColor("#ffffff"));

		headSrcrollView = (MyHScrollView) view_head.findViewById(R.id.horizontalScrollView1);

		mPullListView = (PullToRefreshListView) findViewById(R.id.list_data);
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullListView.setScrollingWhileRefreshingEnabled(true);
		// A visible header means pull-down, which reloads and replaces the rows; otherwise the new
		// rows are appended.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					pollingList(startTime, false);
				} else {
					pollingList(startTime, true);
				}
			}
		});
		mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});

		// Retry control: reloads when online, otherwise shows the offline state on the list area.
		findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isOnline(ErrorInfoListActivity.this)) {
					base.showLoading(mPullListView,ErrorInfoListActivity.this);
					pollingList(startTime, false);
				} else {
					base.cotrolFailWidgetMiss(mPullListView,false,false,ErrorInfoListActivity.this);
				}
			}
		});

		startTime = DateUtil.getCurrentDate2();

		tv_date.setText(startTime);
		pollingList(startTime, false);
		adapter = new ListDataAdapter(this);
		adapter.setList(datalist);
		mPullListView.getRefreshableView().setAdapter(adapter);

		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.getInstance().showDatePickerDialog(1, ErrorInfoListActivity.this,"1",dateListener);
			}
		});

		// The header and the list share one touch forwarder, so a drag on either moves the
		// header's scroll view.
		view_head.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		mPullListView.getRefreshableView().setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

	}


	/**
	 * 故障信息接口
	 */
	private synchronized void pollingList(final String startTimes, final boolean loadMore) {
		// Offline requests stop here with a toast, so no handler message is sent and any loading
		// state stays as it was.
		if (!NetworkUtil.isOnline(this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		// The loading state is shown only while no rows are held; a later reload keeps the old
		// rows on screen.
		if (datalist.size() == 0) {
			mhandler.sendEmptyMessage(1);
		}

		STCJApi.xceptReportList(this, MaintainDetail.stationid, startTimes, new ServerCallback() {
			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
				LogUtil.d("xceptReportList", code + "-" + desc + "-" + data);
				try {
					// No data counts as a failure, shown with the generic failure text.
					if (data == null) {
						Message msg = Message.obtain();
						msg.what = -1;
						msg.obj = getResources().getString(R.string.hint_fail);
						mhandler.sendMessage(msg);
						return false;
					} else {
						HashMap<String, Object> map = (HashMap<String, Object>) data;
						// Only resultStatus 1000 counts as success; any other status is shown
						// using the server's resultMessage.
						if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
							if (loadMore) {
								datalist.addAll((List<Map<String, Object>>) map.get("data"));
							} else {
								// A plain reload clears first, so rows from the previous month
								// don't stay behind.
								datalist.clear();
								datalist.addAll((List<Map<String, Object>>) map.get("data"));
							}
							mhandler.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = -1;
							msg.obj = map.get("resultMessage");
							mhandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any error here, such as an unexpected type in the reply, sends -1 with no
					// text, so no toast appears but the empty-list state is still set.
					mhandler.sendEmptyMessage(-1);
				}
				return false;
			}
		});
	}

	/**
	 * Builds each table row from one record map, reading six fixed keys into six columns.
	 */
	class ListDataAdapter extends Adapter<Map<String, Object>> {
		public ListDataAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_errorreportlist, null);
				// 新建的行注册一次, 表头滚动时带着它一起滚
				headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
						(MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1)));
			}
			// ViewHolder.get is called for each view on every bind, so recycled rows don't need
			// their own holder objects.
			RelativeLayout linear_itemcombinerbox = ViewHolder.get(convertView, R.id.linear_itemcombinerbox);
			TextView textView1 = ViewHolder.get(convertView, R.id.textView1);
			TextView textView2 = ViewHolder.get(convertView, R.id.textView2);
			TextView textView3 = ViewHolder.get(convertView, R.id.textView3);
			TextView textView4 = ViewHolder.get(convertView, R.id.textView4);
			TextView textView5 = ViewHolder.get(convertView, R.id.textView5);
			TextView textView6 = ViewHolder.get(convertView, R.id.textView6);
			Map<String, Object> map = getList().get(position);
			textView1.setText(StringUtil.getKeyValue(map.get("exDeviceTxt")));
			textView2.setText(StringUtil.getKeyValue(map.get("deviceMode")));
			textView3.setText(StringUtil.getKeyValue(map.get("exTimeTxt")));
			textView4.setText(StringUtil.getKeyValue(map.get("dealTimeTxt")));
			textView5.setText(StringUtil.getKeyValue(map.get("dealUser")));
			textView6.setText("" + StringUtil.getKeyValue(map.get("exContent")));
			textView1.setTextColor(Color.parseColor("#333333"));
			textView2.setTextColor(Color.parseColor("#333333"));
			textView3.setTextColor(Color.parseColor("#848484"));
			textView4.setTextColor(Color.parseColor("#848484"));
			textView5.setTextColor(Color.parseColor("#333333"));
			textView6.setTextColor(Color.parseColor("#848484"));

			//奇数行
			if (position == 0) {
				linear_itemcombinerbox.setBackgroundColor(Color.parseColor("#F2F2F2"));
			} else if (position % 2 == 0) {
				linear_itemcombinerbox.setBackgroundColor(Color.parseColor("#F2F2F2"));
			} else {
				linear_itemcombinerbox.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			return convertView;
		}

		/**
		 * Tied to one row's scroll view; whenever the header scrolls, it moves that row to the
		 * same offset.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}

		}
	}

	/**
	 * Runs every list update on the handler's thread; it does nothing once the activity has been
	 * collected.
	 */
	private static class MyHander extends Handler {
		WeakReference<ErrorInfoListActivity> mActivity;

		public MyHander(ErrorInfoListActivity activity) {
			mActivity = new WeakReference<ErrorInfoListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ErrorInfoListActivity instance = mActivity.get();
			if (instance == null) return;
			switch (msg.what) {
				case 0:
					instance.base.closeProgress();
					LogUtil.d("roofTopList", "success-->" + instance.datalist.size());
					// A successful reply with no rows shows the empty state, which depends on
					// whether the device is online, instead of refreshing the adapter.
					if (instance.datalist.size() > 0) {
						instance.adapter.setList(instance.datalist);
						instance.adapter.notifyDataSetChanged();
						instance.base.onPullRefreshComplete(instance.mPullListView);
						instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, true,instance);
					} else {
						if (NetworkUtil.isOnline(instance)) {
							instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false,instance);
						} else {
							instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false,instance);
						}
					}
					break;
				case 1:
					if (NetworkUtil.isOnline(instance)) {
						instance.base.showLoading(instance.mPullListView,instance);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false,instance);
					}
					break;

				case -1:
					instance.base.closeProgress();
					if (msg.obj != null) {
						// A message containing "server conne" is replaced by the connect_fail
						// string; any other text is shown as it came.
						if (msg.obj.toString().contains("server conne")) {
							instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
						} else {
							instance.base.toastShow(msg.obj.toString());
						}
					}
					//初次请求数据失败的情况
					if (instance.datalist.size() <= 0) {
						if (NetworkUtil.isOnline(instance)) {
							instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false,instance);
						} else {
							instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false,instance);
						}
					}
					break;
			}
		}
	}


	/**
	 * Returning false lets the list or header still handle the touch itself after the event is
	 * copied to the header's scroll view.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// 得到表头的HorizontalScrollView
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) view_head.findViewById(R.id.horizontalScrollView1);
			// 同步listView的HorizontalScrollView的滑动
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}
}
