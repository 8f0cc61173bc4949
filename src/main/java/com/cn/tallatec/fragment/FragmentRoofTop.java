/*
 * Shows a paged, pull-to-refresh list of rooftops fetched through STCJApi.roofTopList and opens a
 * detail screen for a tapped row. Pulling down reloads page 1 and replaces datalist, while pulling
 * up requests page + 1 and appends to it. The server callback changes only datalist and page, then
 * posts a what code (1 loading, 0 success, -1 failure) to MyHander. MyHander refreshes the
 * adapter, ends the pull state and switches the reload and fail widgets. datalist is the one list
 * shared by the callback, the adapter and the item-click handler, so a row position maps straight
 * to an entry.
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
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.rooftop.HotRoofTopDetailActivity;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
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
 * 屋顶列表
 */
public class FragmentRoofTop extends BaseFragment {

	private PullToRefreshListView mPullListView;
	
	private ListDataAdapter adaper;
	/**
	 * Backing list for the adapter; the click handler and MyHander read this same instance, so it
	 * is cleared and refilled rather than replaced.
	 */
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	
	/**
	 * Last page loaded with success: reset to 1 on refresh, set to the requested index on
	 * load-more; e.g. on page 2 a pull-up asks for 3, and page stays 2 until that response returns
	 * status 1000.
	 */
	private int page = 1; // 当前页数
	/** 消息对象 */
	private MyHander mhandler = new MyHander(this);

	@Override
	public int layoutId() {
		return R.layout.fragment_rooftop;
	}

	@Override
	public void initView() {
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.list_rooftop);
		// BOTH enables pull-down and pull-up, which onRefresh tells apart with isHeaderShown.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setScrollingWhileRefreshingEnabled(true);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {
							getRoofTopList(1,
									false);
						} else {
							// page advances only when the next page arrives
							getRoofTopList(
									page + 1, true);
						}
					}
				});

		mPullListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),HotRoofTopDetailActivity.class);
						// position is used directly as the datalist index, and each entry needs a
						// non-null roofId for toString.
						intent.putExtra(HotRoofTopDetailActivity.ROOFID,datalist.get(position).get("roofId").toString());
						startActivity(intent);
					}
				});
		view.findViewById(R.id.iv_reloadData).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The reload button retries from page 1 only when online; offline it
						// re-shows the fail widget with the (false, false) flags.
						if (NetworkUtil.isOnline(getActivity())) {
							base.showLoading(mPullListView,view);
							getRoofTopList(1, false);
						} else {
							base.cotrolFailWidgetMiss(mPullListView, false, false,view);
						}
					}
				});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (NetworkUtil.isOnline(getActivity())) {
			getRoofTopList(1, false);
		} else {
			base.cotrolFailWidgetMiss(mPullListView, false, false,view);
		}
		// The adapter is bound to datalist here, so later loads only need setList and
		// notifyDataSetChanged in the handler.
		adaper = new ListDataAdapter(getActivity());
		adaper.setList(datalist);
		mPullListView.getRefreshableView().setAdapter(adaper);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 屋顶列表
	 * 
	 * @param pageindex
	 * @param loadMore
	 */
	private synchronized void getRoofTopList(int pageindex,
			final boolean loadMore) {
		
		if (!NetworkUtil.isOnline(getActivity())) {
			  base.toastShow(getResources().getString(R.string.hint_nonet));
		} else {
			
			// The loading animation shows only while nothing is on screen, so a pull on a filled
			// list keeps its rows and relies on the pull indicator.
			if (datalist.size() == 0) {
				mhandler.sendEmptyMessage(1);
			}
			
			STCJApi.roofTopList(getActivity(),pageindex, new ServerCallback() {
				@Override
				public boolean serverCallback(String name, Object data,
						int code, String desc, String json,
						Map<String, Object> request_params) {
					LogUtil.d("roofTopList", code + "-" + desc + "-" + data);
					try {
						if (data != null) {
							HashMap<String, Object> map = (HashMap<String, Object>) data;
							// Status 1000 counts as success; any other status forwards the
							// server's resultMessage to the handler as the toast text.
							if (StringUtil.Object2String(
									map.get("resultStatus")).equals(
									String.valueOf(1000))) {
								if (loadMore) {
									datalist.addAll((List<Map<String, Object>>) map
											.get("listData"));
									// page moves only after a successful fetch, so a failed
									// load-more asks for the same next page again.
									page = pageindex;
								} else {
									datalist.clear();
									datalist.addAll((List<Map<String, Object>>) map
											.get("listData"));
									page = 1;
								}
								mhandler.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.obj = map.get("resultMessage");
								msg.what = -1;
								mhandler.sendMessage(msg);
							}
						} else {
							Message msg = Message.obtain();
							msg.obj = getResources().getString(
									R.string.hint_fail);
							msg.what = -1;
							mhandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Cast or parse failures post -1 with no obj, so the handler shows no
						// toast and only ends the pull and updates the empty-state widgets.
						mhandler.sendEmptyMessage(-1);
					}
					return false;
				}
			});

		}
	}

	/**
	 * Binds each rooftop map to an item_rooftop row, reusing convertView and looking up child
	 * views through ViewHolder.get.
	 */
	class ListDataAdapter extends Adapter<Map<String, Object>> {

		public ListDataAdapter(Context mContext) {
			super(mContext);
		}

		@SuppressWarnings({ "deprecation" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = mList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_rooftop, null);
			}
			final ImageView iv_logo = ViewHolder.get(convertView,
					R.id.iv_logo);
			RatingBar rb_recommend = ViewHolder.get(
					convertView, R.id.rb_recommend);
			TextView tv_roofType = ViewHolder.get(convertView,
					R.id.tv_roofType);
			TextView tv_direction = ViewHolder.get(convertView,
					R.id.tv_direction);
			TextView tv_roofArea = ViewHolder.get(convertView,
					R.id.tv_roofArea);
			TextView tv_CaiguangArea = ViewHolder.get(
					convertView, R.id.tv_CaiguangArea);


	            try {
	            	// Every binding sits in one try, so an exception at any step, such as a
	            	// non-numeric heat in Integer.valueOf, skips the remaining setters and falls
	            	// back to one star.
	            	TCGJApplication.imageLoader.displayImage(StringUtil
							.getKeyValue(map.get("imageUrl")), iv_logo,TCGJApplication.getOption(R.drawable.icon_load_defult),
					//默认图和错误图一样
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String s, View view) {

								}

								@Override
								public void onLoadingFailed(String s, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String s, View view, Bitmap bitmap) {
									LogUtil.d("onLoadingComplete",iv_logo.getHeight()+"--"+iv_logo.getWidth());
								}

								@Override
								public void onLoadingCancelled(String s, View view) {

								}
							});
	            	tv_roofType.setText(setTextViewHtmlColor("屋顶类型：", StringUtil.getKeyValue(map.get("roofType"))));
	    			tv_direction.setText(setTextViewHtmlColor("屋顶朝向：", StringUtil.getKeyValue(map.get("face"))));
	    			tv_roofArea.setText(setTextViewHtmlColor("屋顶面积：", StringUtil.getKeyValue(map.get("area"))+getResources().getString(R.string.unit)));
	    			tv_CaiguangArea.setText(setTextViewHtmlColor("屋顶结构：", StringUtil.getKeyValue(map.get("struct"))));
	    			// heat becomes the star count, e.g. "4" gives four stars.
	    			rb_recommend.setNumStars(Integer.valueOf(StringUtil.getKeyValue(map.get("heat"))));
	    		} catch (Exception e) {
	    			rb_recommend.setNumStars(1);
	    		}
	           

			return convertView;
		}

		  private Spanned setTextViewHtmlColor(String front,String after){
			  // Renders the label in black and the value in grey; the value is inserted into the
			  // HTML as-is.
			  return  Html.fromHtml("<font color='#000000'>"+front+"</font>"+"<font color='#666666'>"+after+"</font>");
		  }
		}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; it runs on the Looper of
	 * the thread that constructed the fragment.
	 */
	private static class MyHander extends Handler {
		WeakReference<FragmentRoofTop> mActivity;

		public MyHander(FragmentRoofTop ac) {
			mActivity = new WeakReference<FragmentRoofTop>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentRoofTop instance = mActivity.get();
			switch (msg.what) {
			case 0: // 成功
				instance.base.closeProgress();
				LogUtil.d("roofTopList", "success-->" + instance.datalist.size());

				// The flag pair passed to cotrolFailWidgetMiss picks the state: (true, true) with
				// rows, (true, false) online but empty, (false, false) offline.
				if (instance.datalist.size() > 0) {
					instance.adaper.setList(instance.datalist);
					instance.adaper.notifyDataSetChanged();
					instance.base.onPullRefreshComplete(instance.mPullListView);
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,true, true,instance.view);
				} else {
					instance.base.onPullRefreshComplete(instance.mPullListView);
					if (NetworkUtil.isOnline(instance.getActivity())) {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,true, false,instance.view);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,false, false,instance.view);
					}
				}
				break;
			case -1: // 失败
				instance.base.closeProgress();
				instance.base.onPullRefreshComplete(instance.mPullListView);
				if (msg.obj != null) {
					// Text containing "server conne" is replaced by the localized connect_fail
					// string; any other message is shown verbatim.
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
					} else {
						instance.base.toastShow(msg.obj.toString());
					}

				}
				// With rows already shown, a failure only toasts; the fail widgets change only
				// when the list is empty.
				if (instance.datalist.size()>0) {
					return;
				}
				if (NetworkUtil.isOnline(instance.getActivity())) {
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,true, false,instance.view);
				} else {
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,false, false,instance.view);
				}
				break;
			case 1: // 第一次访问加载动画
				// Sent before a first load; offline it goes straight to the fail widget instead of
				// the animation.
				if (NetworkUtil.isOnline(instance.getActivity())) {
					instance.base.showLoading(instance.mPullListView,instance.view);
				} else {
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,false, false,instance.view);
				}
				break;
			}
		}
	}

}
