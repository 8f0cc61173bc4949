/*
 * Shows a paged, pull-to-refresh list of power stations fetched through STCJApi.stationList, and
 * opens a station's detail screen when a row is tapped. Every request goes through stationList.
 * Its callback updates the shared datalist and page fields, then posts a code to MyHander: 1
 * before a first load, 0 on success and -1 on failure. The handler redraws the adapter and
 * switches the list between rows, a loading view and a reload view. GetDataTask runs beside each
 * pull and only closes the pull indicator after a fixed delay.
 */
package com.cn.tallatec.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.MaintainDetail;
import com.cn.tallatec.activity.PowerStationInfoActivity;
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

/**
 * 我的电站
 *
 */
public class MyPowerStation extends BaseActivity {

	private PullToRefreshListView mPullListView;
	/**
	 * Rows exactly as the server sent them. The adapter, the item-click listener and the handler
	 * all read this one list; stationList either replaces it or appends to it.
	 */
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();// 数据源
	private ListDataAdapter adaper;

	/**
	 * Number of the last page that loaded successfully; any replacing load sets it back to 1.
	 */
	private int page = 1; // 当前屏数
	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity.
	 * Messages sent to it are queued and handled later, never inside stationList itself.
	 */
	private MyHander mhandler = new MyHander(this);
	
	@Override
	public int layoutId() {
		return R.layout.activity_mypower_station;
	}

	@Override
	public void initView() {
		title.setText(getResources().getString(R.string.mypowerstation_title));
		ib_right.setVisibility(View.INVISIBLE);
		mPullListView = (PullToRefreshListView) findViewById(R.id.list_data);
		// BOTH allows pull-down at the top and pull-up at the bottom; onRefresh tells the two
		// apart with isHeaderShown.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setScrollingWhileRefreshingEnabled(true);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {// 下拉
							// Pull-down asks for page 1, which clears datalist once the answer
							// succeeds.
							stationList(1,false);
						} else {// 加载更多
							// The next page is asked for; page advances only when it arrives,
							// so a failed load-more asks for the same page again.
							stationList(page + 1,true);
						}
						// Runs at the same time as the request and ends the pull indicator after
						// about 1.5 s, whatever the request's outcome; the success path in the
						// handler also ends it.
						new GetDataTask().execute();
					}
				});
		mPullListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							try {
								Intent i=new Intent(MyPowerStation.this, PowerStationInfoActivity.class);
								i.putExtra(PowerStationInfoActivity.HIDEZHISHU, true);
								// The tapped row's stationId goes to the detail screen as a string
								// extra, together with HIDEZHISHU set to true. An exception while
								// building or starting the intent is caught, so the tap then has
								// no effect.
								i.putExtra(MaintainDetail.STATIONID, StringUtil.getKeyValue(datalist.get(position).get("stationId")));
								startActivity(i);
							} catch (Exception e) {
							}
					}
		
				});

		// 重新加载
		findViewById(R.id.iv_reloadData).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetworkUtil.isOnline(MyPowerStation.this)) {
							// The loading view is shown here directly, because stationList posts
							// it only when datalist is empty.
							base.showLoading(mPullListView, MyPowerStation.this);
							stationList(1,false);
						} else {
							base.cotrolFailWidgetMiss(mPullListView, false, false, MyPowerStation.this);
						}
					}
				});

		// 获取电站列表数据
		stationList(1,false);
		// Building the adapter after the first request has been issued is enough, because results
		// reach the adapter only through MyHander messages, and those are handled after initView
		// returns.
		adaper = new ListDataAdapter(this);
		adaper.setList(datalist);
		mPullListView.getRefreshableView().setAdapter(adaper); // 列表适配器
		
	}

	/** 获得电站列表 */
	@SuppressWarnings("unchecked")
	private synchronized void stationList(int pageindex, final boolean loadMore) {
		// When offline, only a toast appears and no message is posted; a pull started offline is
		// therefore ended only by GetDataTask.
		if (!NetworkUtil.isOnline(this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		// Only a load that starts with an empty list posts message 1 for the full loading view;
		// refreshes keep the current rows visible.
		if (datalist.size() == 0) mhandler.sendEmptyMessage(1);

		// Asks for one page with two fixed filter values. Example: with page at 3, a load-more
		// asks for 4, appends the rows and sets page to 4; a pull-down asks for 1, clears the list
		// and sets page to 1.
		STCJApi.stationList(this, pageindex,"","0", new ServerCallback() {

			@Override
			public boolean serverCallback(String name, Object data, int code,
					String desc, String json,
					Map<String, Object> request_params) {
				LogUtil.d("hotPowerList", code + "-" + desc + "-" + data);
				try {
					if (data != null) {
						HashMap<String, Object> map = (HashMap<String, Object>) data;
						// The request counts as a success only when resultStatus, read as a
						// string, equals "1000"; rows are then read from the listData key.
						if (StringUtil.Object2String(map.get("resultStatus"))
								.equals(String.valueOf(1000))) {
							if (loadMore) {
								datalist.addAll((List<Map<String, Object>>) map.get("listData")); // 获取最新列表
								page = pageindex;
							} else {
								datalist.clear();
								datalist.addAll((List<Map<String, Object>>) map.get("listData")); // 获取最新列表
								page = 1;
							}
							mhandler.sendEmptyMessage(0);
						} else {
							// Any other status passes the server's resultMessage on for the
							// handler to show.
							Message msg = Message.obtain();
							msg.what = -1;
							msg.obj = map.get("resultMessage");
							mhandler.sendMessage(msg);
						}
					} else {
						Message msg = Message.obtain();
						msg.what = -1;
						msg.obj = getResources().getString(R.string.hint_fail);
						mhandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// An exception, such as a failed cast of listData, posts -1 with no text. The
					// handler then shows no toast and only updates the empty state.
					mhandler.sendEmptyMessage(-1);
				}
				return false;
			}
		});

	}


	private static class MyHander extends Handler {
		WeakReference<MyPowerStation> mActivity;

		public MyHander(MyPowerStation activity) {
			mActivity = new WeakReference<MyPowerStation>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyPowerStation instance = mActivity.get();
			switch (msg.what) {
			case 0:
				instance.base.closeProgress();
				LogUtil.d("roofTopList","success-->"+instance.datalist.size()+"");
				// When rows exist, the handler redraws and ends the pull. With no rows, the list
				// switches to an empty state chosen by the network check.
				if (instance.datalist.size() > 0) {
					instance.adaper.setList(instance.datalist);
					instance.adaper.notifyDataSetChanged();
					instance.base.onPullRefreshComplete(instance.mPullListView);
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,
							true, true, instance);
				} else {
					if (NetworkUtil.isOnline(instance)) {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,
								true, false, instance);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,
								false, false, instance);
					}
				}
				break;
			case -1:
				instance.base.closeProgress();
				if (msg.obj != null) {
					// A message containing this text is replaced by the connect_fail string
					// resource.
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources().getString(
								R.string.connect_fail));
					} else {
						instance.base.toastShow(msg.obj.toString());
					}
				}
				// 处理访问服务失败，显示重新加载
				if (instance.datalist.size() <= 0) {
					if (NetworkUtil.isOnline(instance)) {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,
								true, false, instance);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,
								false, false, instance);
					}
				}
				break;
			case 1:
				// Sent before a first load; when offline it shows the offline state instead of the
				// loading view.
				if (NetworkUtil.isOnline(instance)) {
					instance.base.showLoading(instance.mPullListView, instance);
				} else {
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,
							false, false, instance);
				}
				break;
			default:
				break;
			}
		}
	}

	// 下拉刷新
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			base.onPullRefreshComplete(mPullListView);
		}
	}
	
	class ListDataAdapter extends Adapter<Map<String, Object>> {

		public ListDataAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);

			ViewHolder holder;
			// A row is inflated only when no view can be reused; the ViewHolder stored as the tag
			// avoids repeating findViewById on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_mypowerstation, null);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An exception at any step stops the binding of every field after it.
			try {
				TCGJApplication.imageLoader.displayImage(
						StringUtil.getKeyValue(map.get("imageUrl")),holder.iv_logo,
						TCGJApplication.getOption(R.drawable.icon_load_defult));
				holder.tv_name.setText(StringUtil.getKeyValue(map.get("stationName")));
				holder.tv_type.setText(setTextViewHtmlColor("电站类型：", StringUtil.getKeyValue(map.get("stationType"))));
				holder.tv_address.setText(setTextViewHtmlColor("电站地址：", StringUtil.getKeyValue(map.get("address"))));
				// The capacity value is followed by the unit_km string resource.
				holder.tv_size.setText(setTextViewHtmlColor("装机容量：", StringUtil.getKeyValue(map.get("capacity"))+getResources().getString(R.string.unit_km)));
				holder.tv_time.setText(setTextViewHtmlColor("运行时间：", StringUtil.getKeyValue(map.get("runTime"))));
			} catch (Exception e) {
			}
			return convertView;
		}
		
		/**
		 * Builds label-plus-value text through Html.fromHtml, with the label in black and the
		 * value in grey.
		 */
		private Spanned setTextViewHtmlColor(String front,String after) {
			return Html.fromHtml("<font color='#000000'>"+front+"</font>"+"<font color='#666666'>"+after+"</font>");
		}

		private class ViewHolder {
			ImageView iv_logo;
			TextView tv_name;
			TextView tv_type;
			TextView tv_address;
			TextView tv_size;
			TextView tv_time;
		}
		
	}

}
