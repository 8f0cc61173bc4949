/*
 * Shows a paged, pull-to-refresh list of hot power stations and opens a station's detail screen on
 * tap. gethotPowerList requests one page through STCJApi, and its callback either replaces or
 * appends to datalist and records the page number. It then posts a message to MyHander, which
 * updates the adapter, loading state and failure widget. Pulling down reloads page 1, pulling up
 * asks for the page after the last one loaded, and the reload button retries page 1.
 * ListDataAdapter renders each row map with a logo, star rating and labelled fields.
 */
package com.cn.tallatec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.PowerStationInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.RoofPowerStationInfoActivity;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.ViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：分块式页面
 */
public class FragmentHotPowerStation extends BaseFragment {
	/**
	 * Shared with the adapter as the same list object; the request callback fills it and the
	 * handler then notifies the adapter.
	 */
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	private ListDataAdapter adaper;
	/**
	 * Last page loaded successfully; set back to 1 by any full refresh.
	 */
	private int page = 1;
	private PullToRefreshListView mPullListView;
	/**
	 * Message codes: 0 success, 1 request starting, -1 failure.
	 */
	private MyHander mhandler = new MyHander(this);

	@Override
	public int layoutId() {
		return R.layout.fragment_rooftop;
	}

	@Override
	public void initView() {
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.list_rooftop);
		// BOTH enables pulling down at the top and pulling up at the bottom.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setScrollingWhileRefreshingEnabled(true);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新第一页，上拉加载下一页
				if (refreshView.isHeaderShown()) {
					gethotPowerList(1, false);
				} else {
					// page advances only when the next page arrives, so a failed load-more asks
					// for the same page again.
					gethotPowerList(page + 1, true);
				}
			}
		});

		// The click position indexes datalist directly, and any exception, such as a missing
		// entry, is swallowed so nothing opens; the row's hstationId is sent as the stationId
		// extra.
		mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				try {
					Intent intent = new Intent(getActivity(), RoofPowerStationInfoActivity.class);
					intent.putExtra(PowerStationInfoActivity.HIDEZHISHU, true);
					intent.putExtra("stationId", StringUtil.getKeyValue(datalist.get(position).get("hstationId")));
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

		view.findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Online, the list shows its loading state and page 1 is refetched; offline, the
				// failure widget is shown again.
				if (NetworkUtil.isOnline(getActivity())) {
					base.showLoading(mPullListView, view);
					gethotPowerList(1, false);
				} else {
					base.cotrolFailWidgetMiss(mPullListView, false, false, view);
				}
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first request goes out before the adapter exists; the adapter then gets the same
		// datalist, so rows arriving later appear once the handler notifies it.
		if (NetworkUtil.isOnline(getActivity())) {
			gethotPowerList(1, false);
		} else {
			base.cotrolFailWidgetMiss(mPullListView, false, false, view);
		}
		adaper = new ListDataAdapter(getActivity());
		adaper.setList(datalist);
		mPullListView.getRefreshableView().setAdapter(adaper);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * When offline this only toasts and returns. Message 1 shows the loading state only while the
	 * list is still empty, so refreshes of a filled list keep their rows visible.
	 */
	private synchronized void gethotPowerList(int pageindex, final boolean loadMore) {
		// 判断网络状态
		if (!NetworkUtil.isOnline(getActivity())) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		if (datalist.size() == 0) {
			mhandler.sendEmptyMessage(1);
		}
		STCJApi.hotPowerList(getActivity(), pageindex, new ServerCallback() {
			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json,
					Map<String, Object> request_params) {
				LogUtil.d("hotPowerList", code + "-" + desc + "-" + data);
				try {
					if (data != null) {
						HashMap<String, Object> map = (HashMap<String, Object>) data;
						// Only resultStatus 1000 counts as success, compared as strings.
						if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
							// 获取的数据，进行赋值
							if (loadMore) {
								datalist.addAll((List<Map<String, Object>>) map.get("listData"));
								page = pageindex;
							} else {
								datalist.clear();
								datalist.addAll((List<Map<String, Object>>) map.get("listData"));
								page = 1;
							}
							mhandler.sendEmptyMessage(0);
						} else {
							// 解析失败,获取错误信息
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
					// Covers failed casts of data or listData; this message has no obj, so the
					// handler shows no toast.
					mhandler.sendEmptyMessage(-1);
				}
				return false;
			}
		});
	}

	class ListDataAdapter extends Adapter<Map<String, Object>> {

		public ListDataAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
			if (convertView == null) {
				// Inflates only when no recycled view is given, so reused rows keep old values
				// until each field is set below.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hotpowerstation, null);
			}

			final ImageView iv_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_logo);
			RatingBar rb_recommend = (RatingBar) ViewHolder.get(convertView, R.id.rb_recommend);
			TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_type = (TextView) ViewHolder.get(convertView, R.id.tv_type);
			TextView tv_address = (TextView) ViewHolder.get(convertView, R.id.tv_address);
			TextView tv_size = (TextView) ViewHolder.get(convertView, R.id.tv_size);
			TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);

			try {
				// Loads imageUrl into the logo with a default placeholder option; the listener
				// only logs the view's size when loading completes.
				TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(map.get("imageUrl")), iv_logo,
						TCGJApplication.getOption(R.drawable.icon_load_defult), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View loadView) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View loadView, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View loadView, Bitmap loadedImage) {
								LogUtil.d("onLoadingComplete", iv_logo.getHeight() + "--" + iv_logo.getWidth());
							}

							@Override
							public void onLoadingCancelled(String imageUri, View loadView) {
							}
						});
				tv_name.setText(StringUtil.getKeyValue(map.get("stationName")));
				tv_type.setText(setTextViewHtmlColor("电站类型：", StringUtil.getKeyValue(map.get("stationType"))));
				tv_address.setText(setTextViewHtmlColor("电站地址：", StringUtil.getKeyValue(map.get("address"))));
				// The capacity value is followed by the unit_km string.
				tv_size.setText(setTextViewHtmlColor("装机容量：", StringUtil.getKeyValue(map.get("capacity"))
						+ getResources().getString(R.string.unit_km)));

				String runTime = StringUtil.getKeyValue(map.get("runTime"));
				// runTime must parse as a long for DateUtil; a missing or non-numeric value yields
				// an empty time label instead of ending the row early.
				try {
					tv_time.setText(setTextViewHtmlColor("运行时间：", DateUtil.formatDateTime2(Long.valueOf(runTime))));
				} catch (Exception e) {
					tv_time.setText(setTextViewHtmlColor("运行时间：", ""));
				}
				// heat sets the star count. If it or any earlier step in the outer try throws, the
				// rating falls back to 1 star, and fields after the failing step keep their
				// earlier, possibly recycled, text.
				rb_recommend.setNumStars(Integer.valueOf(StringUtil.getKeyValue(map.get("heat"))));
			} catch (Exception e) {
				rb_recommend.setNumStars(1);
			}
			return convertView;
		}

		/**
		 * Renders the label in black (#000000) and the value in grey (#666666) as HTML font spans.
		 */
		private Spanned setTextViewHtmlColor(String front, String after) {
			return Html.fromHtml("<font color='#000000'>" + front + "</font>" + "<font color='#666666'>" + after
					+ "</font>");
		}
	}

	/**
	 * Applies request results to the UI and holds the fragment through a WeakReference, so queued
	 * messages do not keep it reachable.
	 */
	private static class MyHander extends Handler {
		WeakReference<FragmentHotPowerStation> mActivity;

		public MyHander(FragmentHotPowerStation activity) {
			mActivity = new WeakReference<FragmentHotPowerStation>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentHotPowerStation instance = mActivity.get();
			switch (msg.what) {
			case 0:// 请求成功
				// datalist already holds the new rows here; this branch only refreshes the views
				// and ends the pull gesture.
				instance.base.closeProgress();
				LogUtil.d("roofTopList", "success-->" + instance.datalist.size());
				// An empty successful result empties the list and shows the online or offline
				// failure widget.
				if (instance.datalist.size() > 0) {
					instance.adaper.setList(instance.datalist);
					instance.adaper.notifyDataSetChanged();
					instance.base.onPullRefreshComplete(instance.mPullListView);
					instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, true, instance.view);
				} else {
					instance.adaper.notifyDataSetChanged();
					instance.base.onPullRefreshComplete(instance.mPullListView);
					if (NetworkUtil.isOnline(instance.getActivity())) {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance.view);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
					}
				}
				break;
			case 1:// 开始请求数据
				if (NetworkUtil.isOnline(instance.getActivity())) {
					instance.base.showLoading(instance.mPullListView, instance.view);
				} else {
					instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
				}
				break;
			case -1:// 请求失败
				instance.base.closeProgress();
				instance.base.onPullRefreshComplete(instance.mPullListView);
				// Messages containing "server conne" are replaced by the localized connect_fail
				// text, and other messages are shown as they are.
				if (msg.obj != null) {
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
					} else {
						instance.base.toastShow(msg.obj.toString());
					}
				}
				// Rows already loaded stay on screen after a failure; the failure widget appears
				// only when nothing has been loaded.
				if (instance.datalist.size() <= 0) {
					if (NetworkUtil.isOnline(instance.getActivity())) {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance.view);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
					}
				}
				break;
			}
		}
	}
}
