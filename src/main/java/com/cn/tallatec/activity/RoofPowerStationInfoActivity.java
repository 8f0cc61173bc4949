/*
 * Shows the details of one power station, picked by the "stationId" intent extra. initView binds
 * the views, sizes the image pager and asks STCJApi for the station detail. The callback stores
 * the "stationDetail" map and the "imageList" in fields, then posts a message to a static handler
 * that holds the activity through a weak reference. Message 1 shows a loading dialog. Message 0
 * fills the text views from dataInfo and builds the pager with one dot per image, and message -1
 * closes the dialog and shows an error toast.
 */
package com.cn.tallatec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.utils.AndroidUtil;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.rooftop.HotRoofTopDetailActivity;
import com.cn.tallatec.adapter.ViewPagerAdapter;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.Constant;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoofPowerStationInfoActivity extends BaseActivity{
	public static String HIDEZHISHU = "Hidezhishu";
	private FlowLayout fl_layout;
	private String hstationId="";
	/**
	 * Filled from the server's "stationDetail" map. The rooftop click handler and the handler's
	 * fill step both read it, and it is reset to an empty map when the callback throws.
	 */
	private Map<String, Object> dataInfo=new HashMap<>();
	private ImageView iv_02;
	private RatingBar rb_recommend;
	private TextView tv_stationName;
	private TextView tv_stationType;
	private TextView tv_insuranceFlag;
	private TextView tv_insuranceCompany;
	private TextView tv_insuranceMoney;
	private TextView tv_insuranceYear;
	private TextView tv_address,tv_capacity,tv_runTime,tv_status;
	private TextView tv_station_num,tv_investmentMode,tv_investor,tv_investmentMoney;
	private TextView tv_builder,tv_operator,tv_username,tv_userPhone;
	private TextView tv_station_day,tv_station_month,tv_station_year,tv_station_all;
	private TextView tv_shouyi_month,tv_shouyi_year,tv_shouyi_all,tv_station_intro;
	private TextView tv_haveRoofTop;
	private LinearLayout insuranceCompany;
	private RelativeLayout rl_topbg;
	
	private ViewPager viewPager;

	/**
	 * Replaced by the server's "imageList" on success. It is used as the source of the image URLs
	 * when the pager is built.
	 */
	private List<Map<String, Object>> imageList=new ArrayList<>();

	
	private LinearLayout linear_dot;
	/**
	 * One dot per pager page, in page order, so a page index can be used directly as an index
	 * here.
	 */
	List<ImageView> dotImage=new ArrayList<>();
	
	/**
	 * Created while the activity is being constructed, so it handles messages on that thread's
	 * looper. UI updates from the network callback therefore go through it.
	 */
	private MyHander mhandler=new MyHander(this);
	
	@Override
	public int layoutId() {
		return R.layout.activity_roofpowerstationinfo;
	}

	@Override
	public void initView() {
		title.setText(getResources().getString(R.string.powerstateinfo_title));
		ib_right.setVisibility(View.INVISIBLE);
		
		fl_layout=(FlowLayout) findViewById(R.id.fl_layout);
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		// Integer division drops the remainder: a 1920 px screen and a divisor of 4 give a 480 px
		// pager.
		int height= AndroidUtil.getDisplayMetricsHeight(this);
		ViewGroup.LayoutParams params=viewPager.getLayoutParams();
		params.height=height/Constant.topPicDimen;
		viewPager.setLayoutParams(params);
		linear_dot=(LinearLayout) findViewById(R.id.linear_dot);
		
		rl_topbg=(RelativeLayout) findViewById(R.id.rl_topbg);
		// Alpha runs from 0 to 255, so 100 makes the top bar background partly see-through.
		rl_topbg.getBackground().setAlpha(100);
		
		tv_haveRoofTop=(TextView) findViewById(R.id.tv_haveRoofTop);
		
		rb_recommend=(RatingBar) findViewById(R.id.rb_recommend);
		tv_stationName=(TextView) findViewById(R.id.tv_stationName);
		tv_stationType=(TextView) findViewById(R.id.tv_stationType);
		tv_insuranceFlag=(TextView) findViewById(R.id.tv_insuranceFlag);
		tv_insuranceCompany=(TextView) findViewById(R.id.tv_insuranceCompany);
		tv_insuranceMoney=(TextView) findViewById(R.id.tv_insuranceMoney);
		tv_insuranceYear=(TextView) findViewById(R.id.tv_insuranceYear);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_capacity=(TextView) findViewById(R.id.tv_capacity);
		tv_runTime=(TextView) findViewById(R.id.tv_runTime);
		tv_status=(TextView) findViewById(R.id.tv_status);
		insuranceCompany=(LinearLayout) findViewById(R.id.insuranceCompany);
		
		tv_station_num=(TextView) findViewById(R.id.tv_station_num);
		tv_investmentMode=(TextView) findViewById(R.id.tv_investmentMode);
		tv_investor=(TextView) findViewById(R.id.tv_investor);
		tv_investmentMoney=(TextView) findViewById(R.id.tv_investmentMoney);
		tv_builder=(TextView) findViewById(R.id.tv_builder);
		tv_operator=(TextView) findViewById(R.id.tv_operator);
		tv_username=(TextView) findViewById(R.id.tv_username);
		tv_userPhone=(TextView) findViewById(R.id.tv_userPhone);
		
		tv_station_day=(TextView) findViewById(R.id.tv_station_day);
		tv_station_month=(TextView) findViewById(R.id.tv_station_month);
		tv_station_year=(TextView) findViewById(R.id.tv_station_year);
		tv_station_all=(TextView) findViewById(R.id.tv_station_all);
		tv_shouyi_month=(TextView) findViewById(R.id.tv_shouyi_month);
		tv_shouyi_year=(TextView) findViewById(R.id.tv_shouyi_year);
		tv_shouyi_all=(TextView) findViewById(R.id.tv_shouyi_all);
		tv_station_intro=(TextView) findViewById(R.id.tv_station_intro);
		
		if (getIntent()!=null) {
			hstationId=StringUtil.getKeyValue(getIntent().getStringExtra("stationId"));
		}
		
		// This is the only call that loads data. The handler appends to the views, so a second
		// load would add the values a second time.
		hotPowerDetail(hstationId);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the dot indicator in step with the page the user has swiped to.
				RoofPowerStationInfoActivity.this.setSelectNowPic(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		findViewById(R.id.linear_rooftopflag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(RoofPowerStationInfoActivity.this, HotRoofTopDetailActivity.class);
					// If "roofId" is missing, toString throws and the empty catch leaves the tap
					// doing nothing. The screen shows "无" in that case.
					intent.putExtra(HotRoofTopDetailActivity.ROOFID, dataInfo.get("roofId").toString());
					startActivity(intent);
				} catch (Exception e) {}
			}
		});

	}
	
	//设置选中的点颜色
	private void setSelectNowPic(int position) {
		// Resets every dot first so that only one stays marked. With three pages and position 2,
		// dots 0 and 1 are unselected and dot 2 is selected.
		for (int i = 0; i < dotImage.size(); i++) {
			dotImage.get(i).setImageResource(R.drawable.icon_selectno);
		}
		dotImage.get(position).setImageResource(R.drawable.icon_selectyes);
	}
	
	
	private void initViewPager(List<Map<String,Object>> imagelist){

		// A null or empty list leaves the pager without an adapter and adds no dots.
		if (imagelist==null||imagelist.size()==0) {
			return;
		}
		
		Log.d("hotPowerDetail",imagelist.toString());
		LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linear_dot.removeAllViews();
		
		List<View> viewlist=new ArrayList<>();
		// Each pass adds one page and its matching dot, so the page count and the dot count grow
		// together. The image URLs are read from the imageList field at the same index.
		for (int i = 0; i < imagelist.size(); i++) {
			ImageView  imageView= new ImageView(this);
			imageView.setLayoutParams(LP_FW);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(imageList.get(i).get("imageUrl")),imageView);
			imageView.setTag(i);
			viewlist.add(imageView);

			ImageView dot=new ImageView(this);
			dot.setLayoutParams(new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			dot.setImageResource(R.drawable.icon_selectno);
			// The 20 px left padding spaces the dots apart in the row.
			dot.setPadding(20, 0, 0, 0);
			linear_dot.addView(dot);
			dotImage.add(dot);
		}
		// Marks the first page as selected, since the pager starts there and onPageSelected is not
		// called for the initial page.
		dotImage.get(0).setImageResource(R.drawable.icon_selectyes);
		viewPager.setAdapter(new ViewPagerAdapter(viewlist));
	}

	private synchronized void hotPowerDetail(String hstationId){

		// hstationId starts as "", so an empty value from the intent stops the request here with a
		// failure toast.
		if (hstationId.isEmpty()) {
			base.toastShow(getResources().getString(R.string.hint_fail));
			return;
		}

		if (!NetworkUtil.isOnline(this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		
		// Message 1 opens the loading dialog before the request starts. Every later path sends 0
		// or -1, and both of those close it.
		mhandler.sendEmptyMessage(1);
		STCJApi.hotPowerDetail(this,hstationId,new ServerCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json,
					Map<String, Object> request_params) {

				LogUtil.d("hotPowerDetail", code+"-"+desc+"-"+data);
				
				try {
					if (data != null) {

						HashMap<String, Object> map=(HashMap<String, Object>) data;
						// Compared as text, so a status of 1000 becomes "1000" and counts as
						// success. Any other value, such as 1001, sends the server's
						// "resultMessage" to the error toast.
						String resultStatusString=StringUtil.Object2String(map.get("resultStatus"));
						if (!resultStatusString.equals(String.valueOf(1000))) {
							Message msg=Message.obtain();
							msg.what=-1;
							msg.obj=map.get("resultMessage");
							mhandler.sendMessage(msg);
						}else {
							
							dataInfo=(HashMap<String, Object>)map.get("stationDetail") ;
							// A value of the wrong type falls back to an empty list. A missing key
							// yields null, and initViewPager then returns early.
							try {
								imageList=(List<Map<String, Object>>)map.get("imageList");	
							} catch (Exception e) {
								imageList=new ArrayList<>();
							}
							
							// Sent only after both fields are set, so the handler sees the new
							// data when it fills the views.
							mhandler.sendEmptyMessage(0);
						}
						
					} else {
						
						Message msg=Message.obtain();
						msg.what=-1;
						msg.obj=getResources().getString(R.string.hint_fail);
						mhandler.sendMessage(msg);
						
					}

				} catch (Exception e) {
					
					// Any parse failure clears the data and sends -1 with no text, which gives the
					// generic failure toast.
					dataInfo=new HashMap<>();
					mhandler.sendEmptyMessage(-1);
				}
				
				return false;
			}
		});
		
	}
	
	private static class MyHander extends Handler{
		WeakReference<RoofPowerStationInfoActivity> mActivity;
		public MyHander(RoofPowerStationInfoActivity ac){
			mActivity=new WeakReference<>(ac);	
		}
		
		@Override
		public void handleMessage(Message msg) {
			RoofPowerStationInfoActivity instance=mActivity.get();
			
			switch (msg.what) {
			case -1:
				instance.base.closeProgress();
				
				if (msg.obj!=null) {
					// Messages containing "server conne" are replaced by the localized failure
					// text. Any other server message is shown as it is.
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
					}else {
						instance.base.toastShow(msg.obj.toString());
					}
				} else {
					instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
				}
				
				break;
			case 0:
				instance.base.closeProgress();
				
				if (instance.dataInfo!=null) {
					
					// All fields are filled inside one try. An exception stops at that field, so
					// the later views keep their layout text and the image pager is not built.
					try {
						
						instance.rb_recommend.setNumStars(Integer.valueOf(StringUtil.getKeyIntValue(instance.dataInfo.get("heat"))));
						// append keeps the text the view already holds, so each value follows it.
						instance.tv_stationName.append(StringUtil.getKeyValue(instance.dataInfo.get("stationName")));
						instance.tv_stationType.append(StringUtil.getKeyValue(instance.dataInfo.get("stationType")));
						instance.tv_address.append(StringUtil.getKeyValue(instance.dataInfo.get("address")));
						instance.tv_capacity.append(StringUtil.getKeyValue(instance.dataInfo.get("capacity"))+"kW");

						String time;
						try {
							// runTime is read as a millisecond-style long and formatted. Only the
							// part before the first space is kept, and any parse or format failure
							// shows "未知".
							time = DateUtil.formatDateTime3(Long.valueOf(StringUtil.getKeyValue(instance.dataInfo.get("runTime"))));
							time = time.split(" ")[0];
							instance.tv_runTime.append(time);
						} catch (Exception e) {
							instance.tv_runTime.append("未知");
						}

						instance.tv_status.append(StringUtil.getKeyValue(instance.dataInfo.get("status")));
						
						instance.tv_station_num.append(StringUtil.getKeyValue(instance.dataInfo.get("stationNum")));
						instance.tv_investmentMode.append(StringUtil.getKeyValue(instance.dataInfo.get("investmentMode")));
						instance.tv_investor.append(StringUtil.getKeyValue(instance.dataInfo.get("investor")));
						instance.tv_investmentMoney.append(StringUtil.getKeyValue(instance.dataInfo.get("investmentMoney"))+instance.getResources().getString(R.string.unit_money2));
						instance.tv_builder.append(StringUtil.getKeyValue(instance.dataInfo.get("builder")));
						instance.tv_operator.append(StringUtil.getKeyValue(instance.dataInfo.get("operator")));
						instance.tv_username.append(StringUtil.getKeyValue(instance.dataInfo.get("ownerName")));
						instance.tv_userPhone.append(StringUtil.getKeyValue(instance.dataInfo.get("phone")));
						
						// Output and income values go through getKeyIntValue, then the unit string
						// from resources is added.
						instance.tv_station_day.append(StringUtil.getKeyIntValue(instance.dataInfo.get("outputDaily"))+instance.getResources().getString(R.string.unit_du));
						instance.tv_station_month.append(StringUtil.getKeyIntValue(instance.dataInfo.get("outputMonth"))+instance.getResources().getString(R.string.unit_du));
						instance.tv_station_year.append(StringUtil.getKeyIntValue(instance.dataInfo.get("outputYear"))+instance.getResources().getString(R.string.unit_du));
						instance.tv_station_all.append(StringUtil.getKeyIntValue(instance.dataInfo.get("outputTotal"))+instance.getResources().getString(R.string.unit_du));
						
						instance.tv_shouyi_month.append(StringUtil.getKeyIntValue(instance.dataInfo.get("incomeMonth"))+instance.getResources().getString(R.string.unit_money));
						instance.tv_shouyi_year.append(StringUtil.getKeyIntValue(instance.dataInfo.get("incomeYear"))+instance.getResources().getString(R.string.unit_money));
						instance.tv_shouyi_all.append(StringUtil.getKeyIntValue(instance.dataInfo.get("incomeTotal"))+instance.getResources().getString(R.string.unit_money));
						
						instance.tv_station_intro.append(StringUtil.getKeyValue(instance.dataInfo.get("intro")));

						// An empty "roofId" shows "无" and any value shows "有". This matches what
						// the rooftop row's click needs.
						if (StringUtil.getKeyValue(instance.dataInfo.get("roofId")).isEmpty()){
							instance.tv_haveRoofTop.setText("无");
						}else{
							instance.tv_haveRoofTop.setText("有");
						}

						// Only the exact string "1" counts as insured. Otherwise the company block
						// is set to GONE, so it takes no space in the layout.
						if(StringUtil.getKeyValue(instance.dataInfo.get("insuranceFlag")).equals("1")){
							instance.tv_insuranceFlag.setText("有");
							instance.insuranceCompany.setVisibility(View.VISIBLE);
							instance.tv_insuranceCompany.setText(StringUtil.getKeyValue(instance.dataInfo.get("insuranceCompany")));
							instance.tv_insuranceMoney.setText(StringUtil.getKeyIntValue(instance.dataInfo.get("insuranceAmount"))+"万元");
							instance.tv_insuranceYear.setText(StringUtil.getKeyIntValue(instance.dataInfo.get("insuranceYears"))+"年");
						}else{
							instance.tv_insuranceFlag.setText("无");
							instance.insuranceCompany.setVisibility(View.GONE);
						}
						
						// Runs last, so the images appear only when every text field above was
						// filled without error.
						instance.initViewPager(instance.imageList);

					} catch (Exception e) {

					}

				}else {
					
					instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
				}
				
				break;
			case 1:
				instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
				break;
			}
		}

		
	}
	
}
