/*
 * Shows a paged, pull-to-refresh list of power stations for the selected city, with a type-ahead
 * search dropdown and a city picker popup, and opens a station's detail screen on tap.
 * stationList, searchStationList and getCityList report back only by posting codes to MyHander,
 * which updates the views: 0 and -1 end a list load, 1 shows the loading state, -3 fills the
 * search dropdown and -5 rebuilds the city rows. datalist, page and cityId are shared between the
 * refresh listeners, the network callbacks and the handler. cityId, set from the popup, scopes
 * both list and search requests.
 */
package com.cn.tallatec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.MaintainDetail;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.malfunction.PowerStationMalfunction;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.OnClickAvoidForceListener;
import com.cn.tallatec.view.SelectCityPopupWindow;
import com.cn.tallatec.view.ViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维护
 */
public class FragmentMaintainPowerStation extends BaseFragment{
	private ImageButton ib_left,ib_right;
	private TextView tv_title;
	private EditText et_seacher;
	private View linear_search;
	private ListView list_search;
	private ImageView iv_up;
	private PullToRefreshListView mPullListView;
	private ListDataAdapter adaper;
	/**
	 * Rows of the main list. The same list object is handed to the adapter and is refilled in
	 * place by stationList.
	 */
	private List<Map<String,Object>> datalist=new ArrayList<Map<String,Object>>();
	/**
	 * Rows of the search dropdown, replaced wholesale by each search response. Click positions in
	 * list_search index into it.
	 */
	private List<Map<String,Object>> searchdatalist=new ArrayList<Map<String,Object>>();
	/**
	 * Number of the last page merged into datalist; starts at 1.
	 */
	private int page=1;
	private Animation rightout,rightin;  //从左到右顺滑出界面动画，右到左
	private String stationName;
	private SelectCityPopupWindow pop;
	/**
	 * Rows shown by the city popup, rebuilt by handler case -5 from cityList.
	 */
	List<Map<String,Object>> citymaplist=new ArrayList<Map<String,Object>>();
	/**
	 * Title text restored by onResume. It starts as the same text initView shows, then holds the
	 * name of the last city picked in the popup.
	 */
	private String userSelectCity="所有";  //选中的城市
	private static final String allcitystr="所有城市";
	/**
	 * City filter sent with both list and search requests. "0" is also the id given to the
	 * all-cities row in case -5, so the default and that row send the same filter.
	 */
	String cityId="0";
	/**
	 * Raw city rows from the server. Element 0 of each row is read as the id and element 1 as the
	 * name; the whole list is replaced by each successful city response.
	 */
	List<ArrayList<Object>> cityList=new ArrayList<ArrayList<Object>>();
	/**
	 * Handler() with no arguments binds to the looper of the thread that constructs the fragment.
	 * Network callbacks post here instead of touching views themselves.
	 */
	private MyHander mhandler=new MyHander(this);
	
	@Override
	public int layoutId() {
		return R.layout.fragment_yunweilist;
	}

	@Override
	public void initView() {
		stationName="";
		ib_left=(ImageButton)view.findViewById(R.id.ib_left);
		ib_right=(ImageButton)view.findViewById(R.id.ib_right);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		et_seacher=(EditText)view.findViewById(R.id.et_seacher);
		iv_up=(ImageView)view.findViewById(R.id.iv_up);
		iv_up.setVisibility(View.VISIBLE);
		list_search=(ListView)view.findViewById(R.id.list_search);
		ib_left.setImageResource(R.drawable.icon_search);
		ib_right.setImageResource(R.drawable.style_button_note1);
		linear_search=view.findViewById(R.id.linear_search);
		rightout=AnimationUtils.loadAnimation(getActivity(),R.anim.powerlist_left_to_right);
		rightin=AnimationUtils.loadAnimation(getActivity(),R.anim.powerlist_right_to_left);
		ib_right.setOnClickListener(new OnClickAvoidForceListener() {
			@Override
			public void onClickAvoidForce(View v) {
				startActivity(new Intent(getActivity(),PowerStationMalfunction.class));
			}
		});
		ib_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing the text first fires onTextChanged with an empty string, which hides
				// list_search whichever way the bar is toggled.
				et_seacher.setText("");//清空搜索
				if(linear_search.getVisibility()==View.VISIBLE){
					linear_search.setVisibility(View.GONE);
					list_search.setVisibility(View.GONE);
					//隐藏键盘
					View views=getActivity().getWindow().peekDecorView();
					if(views!=null){
						InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
						inputmanger.hideSoftInputFromWindow(views.getWindowToken(),0);
						}
				}else{
					linear_search.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_title.setText("所有");
		tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showCityPop();
			}
		});
		view.findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showCityPop();
			}
		});
		mPullListView=(PullToRefreshListView)view.findViewById(R.id.list_powerstation);
		// BOTH enables the pull-down header and the pull-up footer; onRefresh below tells them
		// apart with isHeaderShown.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setScrollingWhileRefreshingEnabled(true);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads from page 1 and replaces the rows.
				if (refreshView.isHeaderShown()) {
					stationList(1,false);
				} else {
					// page advances only when the next page arrives, so a failed load asks for the
					// same page again. A replacing load resets it to 1.
					stationList(page + 1,true);
				}
			}
		});
		mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent=new Intent(getActivity(),MaintainDetail.class);
				// position indexes datalist, the same list the adapter renders. toString is called
				// on each value, so the row must carry both stationId and stationName.
				intent.putExtra(MaintainDetail.STATIONID, datalist.get(position).get("stationId").toString());
				intent.putExtra(MaintainDetail.STATIONNAME, datalist.get(position).get("stationName").toString());
				startActivity(intent);
			}
		});
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent=new Intent(getActivity(),MaintainDetail.class);
				intent.putExtra(MaintainDetail.STATIONID, searchdatalist.get(position).get("stationId").toString());
				intent.putExtra(MaintainDetail.STATIONNAME, searchdatalist.get(position).get("stationName").toString());
				startActivity(intent);
			}
		});
		
		// Retry control. When online it shows the loading state and issues a replacing load of
		// page 1; offline it keeps the failure state.
		view.findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtil.isOnline(getActivity())){
					base.showLoading(mPullListView, view);
					stationList(1,false);
				}else{
					base.cotrolFailWidgetMiss(mPullListView,false,false,view);
				}
			}
		});
		et_seacher.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change that leaves text triggers a server search in the current cityId.
				// Emptying the box hides the dropdown without sending a request.
				if(s.toString().length()>0){
					list_search.setVisibility(View.VISIBLE);
					searchStationList(s.toString(),cityId);
				}else{
					list_search.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		view.findViewById(R.id.ib_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				et_seacher.setText("");
			}
		});
		// First load when the view is built. Offline, the failure state is shown and nothing is
		// requested.
		if(NetworkUtil.isOnline(getActivity())){
			stationList(1,false);
		}else{
			base.cotrolFailWidgetMiss(mPullListView,false,false,view);
		}

		adaper=new ListDataAdapter(getActivity());
		adaper.setList(datalist);
		mPullListView.getRefreshableView().setAdapter(adaper);
	}
	
	private void showCityPop(){
		// The popup is built on first use and reused afterwards. citymaplist is only refilled in
		// place by case -5 and never reassigned, so the popup keeps the list object that case
		// updates.
		if(null==pop){
			pop=new SelectCityPopupWindow(getActivity(),citymaplist,new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Picking a row sets the city filter and the title, then replaces the list
					// with page 1 of that city. Picking the all-cities row sets cityId back to
					// "0".
					cityId=StringUtil.getKeyIntValue(citymaplist.get(position).get("id"));
					userSelectCity=StringUtil.getKeyIntValue(citymaplist.get(position).get("name"));
					tv_title.setText(StringUtil.getKeyIntValue(citymaplist.get(position).get("name")));
					pop.dismiss();
					stationList(1,false);
				}
			});
			pop.showAsDown(view.findViewById(R.id.layout_title));
		}else{
			pop.showAsDown(view.findViewById(R.id.layout_title));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 获取电站列表
	 * @param pageindex
	 * @param loadingMore
	 */
	synchronized private void  stationList(final int pageindex,final boolean loadingMore){
		// Offline, the request is skipped after a toast, so page and datalist stay unchanged.
		if (!NetworkUtil.isOnline(getActivity())) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		// The loading state (handler code 1) is shown only when nothing is listed yet; loads over
		// existing rows rely on the pull indicator.
		if(datalist.size()==0){
			mhandler.sendEmptyMessage(1);
		}
		String stationName="";
		// The name argument is always empty here, so only cityId and the page narrow this request,
		// unlike searchStationList.
		STCJApi.stationList(getActivity(), pageindex, stationName,cityId,new ServerCallback() {
			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
				LogUtil.d("stationList", code + "-" + desc + "-" + data);
				try {
					if (data != null) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
						// Success is the status text "1000". Any other status sends resultMessage
						// to case -1 as the toast text.
						if (StringUtil.Object2String(dataMap.get("resultStatus")).equals(String.valueOf(1000))) {
							// Example: with page at 3, a pull-up asks for 4; on success the rows
							// are appended and page becomes 4. A replacing load clears datalist
							// first, so a pull-down does not duplicate rows.
							if(loadingMore){
								datalist.addAll((List<Map<String, Object>>)dataMap.get("listData"));
								page=pageindex;
							}else{
								datalist.clear();
								datalist.addAll((List<Map<String, Object>>) dataMap.get("listData"));
								page=1;
							}
							mhandler.sendEmptyMessage(0);
						} else {
							Message msg=Message.obtain();
							msg.what=-1;
							msg.obj=dataMap.get("resultMessage");
							mhandler.sendMessage(msg);
						}
					} else {
						Message msg=Message.obtain();
						msg.what=-1;
						msg.obj=getResources().getString(R.string.hint_fail);
						mhandler.sendMessage(msg);
					}
				} catch (Exception e) {
					mhandler.sendEmptyMessage(-1);
				}
				return false;
			}
		});
	}
	
	/**
	 * Requests the user's cities. Success stores the rows in cityList and posts -5 to turn them
	 * into popup rows. Each failure path posts -2, which the handler ignores, so the previous city
	 * rows stay in place.
	 */
	public void getCityList(){
		//城市列表
		try {
			STCJApi.getUserCityList(getActivity(), new ServerCallback() {
				@Override
				public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
					LogUtil.d("getUserCityList", code + "-" + desc + "-" + data);
					try {
						if (data != null) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
							if (StringUtil.Object2String(dataMap.get("resultStatus")).equals(String.valueOf(1000))) {
								cityList=(List<ArrayList<Object>>)dataMap.get("data");
								mhandler.sendEmptyMessage(-5);
							} else {
								Message msg=Message.obtain();
								msg.obj=dataMap.get("resultMessage");
								mhandler.sendEmptyMessage(-2);
							}
						} else {
							Message msg=Message.obtain();
							msg.obj=getResources().getString(R.string.hint_fail);
							mhandler.sendEmptyMessage(-2);
						}
					} catch (Exception e) {
						Log.d("citylist",e.toString());
						mhandler.sendEmptyMessage(-2);
					}
					
					return false;
				}
			});
		} catch (Exception e) {
			// An exception thrown by the request call itself posts code 3, which falls to the
			// handler's default branch.
			mhandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * 搜索电站
	 * @param stationName
	 */
	synchronized private void  searchStationList(String stationName,String cityId){
		// Offline, no search is sent and the dropdown keeps its last matches.
		if (!NetworkUtil.isOnline(getActivity())) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		// Always asks for page 1 of matches for the typed name within the current city.
		STCJApi.stationList(getActivity(), 1, stationName,cityId,new ServerCallback() {
			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
				LogUtil.d("stationList", code + "-" + desc + "-" + data);
				try {
					if (data != null) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
						if (StringUtil.Object2String(dataMap.get("resultStatus")).equals(String.valueOf(1000))) {
							// Replaces the previous matches, and -3 then rebuilds the dropdown.
							// Failures post -2, leaving the last matches on screen.
							searchdatalist.clear();
							searchdatalist.addAll((List<Map<String, Object>>)dataMap.get("listData"));
							mhandler.sendEmptyMessage(-3);
						} else {
							Message msg=Message.obtain();
							msg.obj=dataMap.get("resultMessage");
							mhandler.sendEmptyMessage(-2);
						}
					} else {
						Message msg=Message.obtain();
						msg.obj=getResources().getString(R.string.hint_fail);
						mhandler.sendEmptyMessage(-2);
					}
				} catch (Exception e) {
					mhandler.sendEmptyMessage(-2);
				}
				return false;
			}
		});
	}
	
	/**
	 * Builds a fresh adapter of names in searchdatalist order, so a click at position i opens
	 * searchdatalist entry i.
	 */
	private void setSearchListView(){
			List<String> list=new ArrayList<String>();
			for (int i = 0; i < searchdatalist.size(); i++) {
				list.add(StringUtil.getKeyValue(searchdatalist.get(i).get("stationName")));
			}
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.textview_listitem,list);
	        list_search.setAdapter(adapter);
	}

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
			mPullListView.onRefreshComplete();//停止加载更多
		}
	}	
	
	/**
	 * Renders one station row from a map in mList. initView and case 0 point mList at datalist.
	 */
	class ListDataAdapter extends Adapter<Map<String, Object>> {
		
		public ListDataAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView,final ViewGroup parent) {
			// The cast requires each row to be a HashMap, and it runs outside the try block below.
			final HashMap<String, Object> map = (HashMap<String,Object>) mList.get(position);
			// A recycled row view is reused, and a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_powerstationlist, null);
			}
			final ImageView iv_logo=ViewHolder.get(convertView,R.id.iv_logo);
			final Button bt_statusFlag=ViewHolder.get(convertView,R.id.bt_statusFlag);
			final TextView tv_stationName=ViewHolder.get(convertView, R.id.tv_stationName);
			final TextView tv_stationStatus=ViewHolder.get(convertView, R.id.tv_stationStatus);
			final TextView tv_lifetimeGeneration=ViewHolder.get(convertView, R.id.tv_lifetimeGeneration);
			final TextView tv_capacity=ViewHolder.get(convertView, R.id.tv_capacity);
			final TextView tv_irradiation=ViewHolder.get(convertView, R.id.tv_irradiation);
			
			try {
				// Only load completion is acted on, and only to log the view's size.
				TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(map.get("imageUrl")), iv_logo, TCGJApplication.getOption(R.drawable.icon_load_defult), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String uri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageURI, View view,FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri,View galleryImage, Bitmap bitmap) {
						LogUtil.d("onLoadingComplete",iv_logo.getHeight()+"--"+iv_logo.getWidth());
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				tv_stationName.setText(StringUtil.getKeyValue(map.get("stationName")));
				// Example: status "2" gives a red 故障 with the error flag. Any value other than "1"
				// or "2" falls to the yellow 异常 branch.
				String status_str,status_color,status=StringUtil.getKeyValue(map.get("status"));
				if(status.equals("1")){
					status_str="正常";
					status_color="#03A41F";
					bt_statusFlag.setBackgroundResource(R.drawable.icon_list_flag_normal);
				}else if(status.equals("2")){
					status_str="故障";
					status_color="#FF1A20";
					bt_statusFlag.setBackgroundResource(R.drawable.icon_list_flag_error);
				}else{
					status_str="异常";
					status_color="#E9CF81";
					bt_statusFlag.setBackgroundResource(R.drawable.icon_list_flag_exception);
				}
				// Each line pairs a black label with its value, in grey or, for the status line,
				// in the status colour. Each unit is appended to the text getKeyIntValue returns.
				tv_stationStatus.setText(setTextViewHtmlColor2("电站状态：",status_str,status_color));
				tv_lifetimeGeneration.setText(setTextViewHtmlColor("今日发电量：",StringUtil.getKeyIntValue(map.get("lifetimeGeneration"))+"KWh"));
				tv_capacity.setText(setTextViewHtmlColor("装机容量：",StringUtil.getKeyIntValue(map.get("capacity"))+"MW"));
				tv_irradiation.setText(setTextViewHtmlColor("光照强度：",StringUtil.getKeyIntValue(map.get("irradiation"))+"W/㎡"));
				
			} catch (Exception e) {
			}
			return convertView;
		}
		
		private Spanned setTextViewHtmlColor(String front,String after){
			return Html.fromHtml("<font color='#000000'>" + front + "</font><font color='#666666'>"+after+"</font>");
		}
		
		/**
		 * behidecolor goes into a font tag's color attribute, so it must be a colour string like
		 * the hex values chosen in getView.
		 */
		private Spanned setTextViewHtmlColor2(String front,String after,String behidecolor){
			return Html.fromHtml("<font color='#000000'>" + front + "</font><font color='"+behidecolor+"'>"+after+"</font>");
		}
	}
	
	@Override
	public void onResume() {
		// Brings back the name of the last picked city, since initView resets the title whenever
		// the view is rebuilt.
		tv_title.setText(userSelectCity);
		super.onResume();
	
	}
	
    /**
     * Holds the fragment weakly so pending messages do not keep it alive. Messages that arrive
     * after it is collected or detached are dropped before any view or resource is touched.
     */
    private static class MyHander extends Handler {  
        WeakReference<FragmentMaintainPowerStation> mActivity;  
        public MyHander(FragmentMaintainPowerStation ac) {  
           mActivity = new WeakReference<FragmentMaintainPowerStation>(ac);  
       }
        @Override  
        public void handleMessage(Message msg) {
        	final FragmentMaintainPowerStation instance = mActivity.get();
        	if (instance == null || !instance.isAdded()) return;
        	switch (msg.what) {
			// End of a successful list load. With rows, it refreshes the adapter, stops the pull
			// indicator and clears the failure widget. With no rows, the failure widget follows
			// the network check.
			case 0:
				instance.base.closeProgress();
				LogUtil.d("stationList", "success" + "-->" + instance.datalist.size());
				if (instance.datalist.size() > 0) {
					instance.adaper.setList(instance.datalist);
					instance.adaper.notifyDataSetChanged();
					//停止加载更多
					instance.base.onPullRefreshComplete(instance.mPullListView);
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,true, true,instance.view);
				} else {
					if (NetworkUtil.isOnline(instance.getActivity())) {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,true,  false,instance.view);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,false, false,instance.view);
					}
				}
				// Every list response, success or failure, also requests the city list. Case -5
				// fills citymaplist with it anew.
				instance.getCityList();
				break;
			// Posted before a load when the list is empty; shows the loading state, or the offline
			// failure state.
			case 1:
				if (NetworkUtil.isOnline(instance.getActivity())) {
					instance.base.showLoading(instance.mPullListView, instance.view);
				} else {
					instance.base.cotrolFailWidgetMiss(instance.mPullListView,false, false,instance.view);
				}
				break;
			// A message containing "server conne" is replaced by the localized connect_fail text.
			// Other messages are shown as they came.
			case -1:
				instance.base.closeProgress();
				instance.base.onPullRefreshComplete(instance.mPullListView);
				if (msg.obj!=null) {
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
					} else {
						instance.base.toastShow(msg.obj.toString());
					}
				}
				// Rows already listed stay on screen after a failed load; the failure state is
				// shown only when none are listed.
				if (instance.datalist.size() <= 0) {
					if (NetworkUtil.isOnline(instance.getActivity())) {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,true, false,instance.view);
					} else {
						instance.base.cotrolFailWidgetMiss(instance.mPullListView,false, false,instance.view);
					}
				}
				instance.getCityList();
				break;
			// Posted by city and search failures, and needs no view change.
			case -2:
				break;
			case -3:
				instance.setSearchListView();   //设置搜索框列表显示
				break;
			case -5:
				LogUtil.d("cityList", instance.cityList.toString());
				// 城市列表每次加载电站后都会重新获取, 先清空再填, 不重复
				instance.citymaplist.clear();
				// The all-cities row is always first, with id "0", the default cityId.
				Map<String,Object> allcity=new HashMap<String,Object>();
				allcity.put("id", "0");
				allcity.put("name", allcitystr);
				instance.citymaplist.add(allcity);
				for (int i = 0; i <instance.cityList.size(); i++) {
					Map<String,Object> map=new HashMap<String,Object>();
					// Example: a server row [7, "Name"] becomes {"id":"7","name":"Name"}; +""
					// turns both into strings, as showCityPop reads them.
					map.put("id",instance.cityList.get(i).get(0)+"");
					map.put("name", instance.cityList.get(i).get(1)+"");
					instance.citymaplist.add(map);
				}
				break;
			default:
				break;
			}
        }
    }	

	
}
