/*
 * Shows a paged, pull-to-refresh list of roofs fetched through STCJApi.myRoofTopList. A tap opens
 * a roof's detail screen, and the right title button opens the upload screen. getMyRoofTopList
 * makes every request. Its callback replaces or extends the shared datalist, records page, and
 * posts a code to MyHander: 1 before a first load, 0 on success and -1 on failure. The handler
 * refreshes the adapter and toggles the loading and reload views, while GetDataTask ends each pull
 * indicator after a fixed delay. The adapter marks each roof's audit status with an icon and turns
 * its heat value into a star count.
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
import android.widget.RatingBar;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.rooftop.MyRoofTopDetailActivity;
import com.cn.tallatec.activity.rooftop.UploadRoofTopActivity;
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
 * 我的屋顶
 *
 */
public class MyRoofTop extends BaseActivity {

	private PullToRefreshListView mPullListView;
	/**
	 * Rows as the server sent them; getMyRoofTopList writes this list, and the adapter, the click
	 * listener and the handler read it.
	 */
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();// 数据源
	private ListDataAdapter adaper;

	/**
	 * Number of the last page that loaded successfully; it returns to 1 on every replacing load.
	 */
	private int page = 1; // 当前屏数
	/**
	 * Handles the right title button only; clicks on any other view id fall through the switch and
	 * do nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_right://上传屋顶
				startActivity(new Intent(MyRoofTop.this, UploadRoofTopActivity.class));	
				break;
			}
		}
	};
	/**
	 * Bound to the creating thread's looper, so callback results are queued and applied on that
	 * thread after the current work finishes.
	 */
	private MyHander mhandler = new MyHander(this);
	
	@Override
	public int layoutId() {
		// Uses the same layout as the power station list, so the list_data and iv_reloadData ids
		// are found the same way.
		return R.layout.activity_mypower_station;
	}

	@Override
	public void initView() {
		title.setText(getResources().getString(R.string.myrooftop_title));
		// Unlike the station list, this screen shows the right title button as an add button.
		ib_right.setVisibility(View.VISIBLE);
		ib_right.setImageResource(R.drawable.style_button_addhot);
		ib_right.setOnClickListener(listener );
		mPullListView = (PullToRefreshListView) findViewById(R.id.list_data);
		// BOTH enables pull-down and pull-up; onRefresh uses isHeaderShown to tell which one
		// started.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setScrollingWhileRefreshingEnabled(true);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {// 下拉
							// Pull-down reloads page 1, which replaces datalist once the answer
							// succeeds.
							getMyRoofTopList(1,false);
						} else {// 加载更多
							// The next page is asked for; page advances only when it arrives,
							// so a failed load-more asks for the same page again.
							getMyRoofTopList(page + 1,true);
						}
						// Ends the pull indicator after about 1.5 s, whatever the request's
						// outcome; a successful answer ends it earlier through the handler.
						new GetDataTask().execute();
					}
				});
		mPullListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							Intent i=new Intent(MyRoofTop.this,MyRoofTopDetailActivity.class);
							// The row's id value is passed to the detail screen as a string, using
							// the key the detail activity defines.
							i.putExtra(MyRoofTopDetailActivity.ROOFID, datalist.get(position).get("id").toString());
							startActivity(i);
					}
		
				});

		// 重新加载
		findViewById(R.id.iv_reloadData).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetworkUtil.isOnline(MyRoofTop.this)) {
							// The loading view is shown here directly, since getMyRoofTopList
							// posts message 1 only when datalist is empty.
							base.showLoading(mPullListView, MyRoofTop.this);
							getMyRoofTopList(1,false);
						} else {
							base.cotrolFailWidgetMiss(mPullListView, false, false, MyRoofTop.this);
						}
					}
				});

		// 获取我的屋顶列表数据
		getMyRoofTopList(1,false);
		// The adapter is built after the first request has been issued; results only reach it
		// through queued handler messages, which run after initView returns.
		adaper = new ListDataAdapter(this);
		adaper.setList(datalist);
		mPullListView.getRefreshableView().setAdapter(adaper); // 列表适配器
		
	}

	/** 我的屋顶*/
	@SuppressWarnings("unchecked")
	private synchronized void getMyRoofTopList(int pageindex, final boolean loadMore) {
		// Offline, a toast is the only response and nothing is posted, so a pending pull is closed
		// only by GetDataTask.
		if (!NetworkUtil.isOnline(this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		// The full loading view appears only for a load that starts with no rows.
		if (datalist.size() == 0) mhandler.sendEmptyMessage(1);

		// Requests one page of roofs. Example: with page at 2, a load-more asks for 3 and, on
		// success, appends the rows and sets page to 3; a pull-down asks for 1, clears the list
		// and sets page to 1.
		STCJApi.myRoofTopList(this, pageindex, new ServerCallback() {

			@Override
			public boolean serverCallback(String name, Object data, int code,
					String desc, String json,
					Map<String, Object> request_params) {
				LogUtil.d("roofTopList", code + "-" + desc + "-" + data);
				try {
					if (data != null) {
						HashMap<String, Object> map = (HashMap<String, Object>) data;
						// Success requires resultStatus, read as a string, to equal "1000"; rows
						// come from the data key, not the listData key the station list uses.
						if (StringUtil.Object2String(map.get("resultStatus"))
								.equals(String.valueOf(1000))) {
							if (loadMore) {
								datalist.addAll((List<Map<String, Object>>) map.get("data")); // 获取最新列表
								page = pageindex;
							} else {
								datalist.clear();
								datalist.addAll((List<Map<String, Object>>) map.get("data")); // 获取最新列表
								page = 1;
							}
							mhandler.sendEmptyMessage(0);
						} else {
							// Any other status passes the server's resultMessage to the handler as
							// the toast text.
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
					// An exception posts -1 without text, so no toast is shown and only the empty
					// state may change.
					mhandler.sendEmptyMessage(-1);
				}
				return false;
			}
		});

	}


	private static class MyHander extends Handler {
		WeakReference<MyRoofTop> mActivity;

		public MyHander(MyRoofTop activity) {
			mActivity = new WeakReference<MyRoofTop>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyRoofTop instance = mActivity.get();
			switch (msg.what) {
			case 0:
				instance.base.closeProgress();
				LogUtil.d("roofTopList","success-->"+instance.datalist.size()+"");
				// With rows present, the handler redraws and ends the pull; otherwise it picks an
				// empty state from the network check.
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
				// Sent before a first load; when offline it shows the offline state in place of
				// the loading view.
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
			// Inflates a row only when none can be reused; the ViewHolder kept as the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_rooftop, null);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
				holder.rb_recommend = (RatingBar) convertView.findViewById(R.id.rb_recommend);
				holder.tv_roofType = (TextView) convertView.findViewById(R.id.tv_roofType);
				holder.tv_direction = (TextView) convertView.findViewById(R.id.tv_direction);
				holder.tv_roofArea = (TextView) convertView.findViewById(R.id.tv_roofArea);
				holder.tv_CaiguangArea = (TextView) convertView.findViewById(R.id.tv_CaiguangArea);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs in order inside one try; an exception at any step skips the steps after
			// it and resets the rating to 0.
			try {
				TCGJApplication.imageLoader.displayImage(
						StringUtil.getKeyValue(map.get("imageUrl")),holder.iv_logo,
						TCGJApplication.getOption(R.drawable.icon_load_defult));
				holder.tv_roofType.setText(setTextViewHtmlColor("屋顶类型：", StringUtil.getKeyValue(map.get("roofTypeTxt"))));
				holder.tv_direction.setText(setTextViewHtmlColor("屋顶朝向：", StringUtil.getKeyValue(map.get("faceTxt"))));
				// The area value is followed by the unit string resource.
				holder.tv_roofArea.setText(setTextViewHtmlColor("屋顶面积：", StringUtil.getKeyValue(map.get("area"))+getResources().getString(R.string.unit)));
				holder.tv_CaiguangArea.setText(setTextViewHtmlColor("屋顶结构：", StringUtil.getKeyValue(map.get("structTxt"))));
				
				LogUtil.d("iv_status", "iv_status");
				// Made visible first because a recycled row may still be hidden from an earlier
				// roof whose status matched none of the branches.
				holder.iv_status.setVisibility(View.VISIBLE);
				// Maps auditStatus "1", "2" and "3" to the pending, pass and no-pass icons; any
				// other value, including an empty one, hides the icon.
				String status=StringUtil.getKeyValue(map.get("auditStatus"));
				LogUtil.d("auditStatus", "-"+status);
				if (status.equals("1")) {//待审核
					holder.iv_status.setImageResource(R.drawable.icon_rooftop_pre);
				}else if (status.equals("2")) {
					holder.iv_status.setImageResource(R.drawable.icon_rooftop_pass);
				}else if (status.equals("3")) {
					holder.iv_status.setImageResource(R.drawable.icon_rooftop_nopass);
				}else {
					holder.iv_status.setVisibility(View.INVISIBLE);
				}
				// heat sets the number of stars shown. A value that is not an integer makes
				// Integer.valueOf throw, so the catch sets the rating to 0 after all text fields
				// have already been set.
				holder.rb_recommend.setNumStars(Integer.valueOf(StringUtil.getKeyValue(map.get("heat"))));
			} catch (Exception e) {
				holder.rb_recommend.setRating(0);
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

		/**
		 * Holds a row's child views so a recycled row can be rebound without searching its layout
		 * again.
		 */
		private class ViewHolder {
			ImageView iv_logo;
			ImageView iv_status;
			RatingBar rb_recommend;
			TextView tv_roofType;
			TextView tv_direction;
			TextView tv_roofArea;
			TextView tv_CaiguangArea;
		}
		
	}

}
