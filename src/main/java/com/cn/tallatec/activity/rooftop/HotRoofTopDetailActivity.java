/*
 * Shows the details of one rooftop, loaded by the id passed in the intent. initView binds the
 * views, sizes the image pager, and then calls getRoofTopList. getRoofTopList shows a loading
 * dialog through handler message 1 and requests the details from STCJApi. The callback stores the
 * result in dataInfo and imageList, then posts message 0, or message -1 with an error text, to
 * MyHander. The handler fills the text fields, rating bar and image pager on the thread that
 * created it. dataInfo and imageList are the state shared between the callback and the handler, so
 * both are set before message 0 is sent.
 */
package com.cn.tallatec.activity.rooftop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.utils.AndroidUtil;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.PowerStationInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.RoofPowerStationInfoActivity;
import com.cn.tallatec.adapter.ViewPagerAdapter;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.Constant;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.FlowLayout;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 屋顶详情
 */

public class HotRoofTopDetailActivity extends BaseActivity{

	private TextView tv_investType;// 投资方式
	private TextView tv_haveStation;// 是否有电站
	private TextView tv_roofTopType;// 屋顶类型
	private TextView tv_direction;// 屋顶朝向
	private TextView tv_roofTopShape;// 屋顶形状
	private TextView tv_roofTopStructure;// 屋顶结构
	private TextView tv_area_rooftop;// 屋顶面积
	private TextView tv_area_caiguang;//采光面积
	private TextView tv_phone;// 联系电话
	private TextView tv_name;// 联系人姓名
	private TextView tv_address;// 联系地址
	private TextView tv_paper;// 证件类型
	private TextView tv_paperNum;// 证件号码
	
	private FlowLayout fl_layout;
	private ViewPager viewPager;
	private LinearLayout linear_state;
	private LinearLayout linear_dot;
	private RelativeLayout rl_topbg;
	private TextView tv_state;//屋顶状态
	private RatingBar rb_tuijian;//推荐指数
	public static String SHOWSTATE = "showState";
	/**
	 * The roofDetail map from the response, replaced as a whole by the callback and read by
	 * handler case 0 and the station click.
	 */
	private Map<String,Object> dataInfo = new HashMap<String,Object>();
	/**
	 * Image entries from the response, each read by its "imageUrl" key when the pager is built.
	 */
	private List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
	/**
	 * One indicator dot per pager page, in page order; setSelectNowPic indexes it by page
	 * position, so its order must match the pages.
	 */
	List<ImageView> dotImage = new ArrayList<ImageView>();
	

	public final static String ROOFID= "roofId";
	/**
	 * Holds the activity only through a WeakReference; message 1 shows progress, 0 binds data, -1
	 * shows an error.
	 */
	private MyHander mhandler = new MyHander(this);
	@Override
	public int layoutId() {
		return R.layout.activity_rooftopdetail;
	}

	@Override
	public void initView() {
		title.setText(getResources().getString(R.string.rooftop_detail));
		ib_right.setVisibility(View.VISIBLE);
		ib_right.setImageResource(R.drawable.style_button_addhot);
		ib_right.setOnClickListener(listener);
		fl_layout = (FlowLayout) findViewById(R.id.fl_layout);
		tv_paper = (TextView) findViewById(R.id.tv_paper);
		tv_paperNum = (TextView) findViewById(R.id.tv_paperNum);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		// The pager height is the screen height divided by Constant.topPicDimen, with integer
		// division; for example 1920 px divided by 3 gives 640 px.
		int height = AndroidUtil.getDisplayMetricsHeight(this);
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.height= height/Constant.topPicDimen;
		viewPager.setLayoutParams(params);
		linear_state = (LinearLayout) findViewById(R.id.linear_state);
		linear_dot = (LinearLayout) findViewById(R.id.linear_dot);
		rl_topbg = (RelativeLayout) findViewById(R.id.rl_topbg);
		// Drawable alpha runs from 0 to 255, so 100 leaves the header background partly
		// transparent.
		rl_topbg.getBackground().setAlpha(100);
		tv_state = (TextView) findViewById(R.id.tv_state);
		rb_tuijian = (RatingBar) findViewById(R.id.rb_tuijian);
		tv_investType = (TextView) findViewById(R.id.tv_investType);
		tv_haveStation = (TextView) findViewById(R.id.tv_haveStation);
		tv_roofTopType = (TextView) findViewById(R.id.tv_roofTopType);
		tv_direction = (TextView) findViewById(R.id.tv_direction);
		tv_roofTopShape = (TextView)findViewById(R.id.tv_roofTopShape);
		tv_roofTopStructure = (TextView)findViewById(R.id.tv_roofTopStructure);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_area_rooftop = (TextView) findViewById(R.id.tv_area_rooftop);
		tv_area_caiguang = (TextView) findViewById(R.id.tv_area_caiguang);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		// The fetch starts only after every field above is bound, because the handler writes into
		// these views when the response arrives.
		String id = StringUtil.getKeyValue(getIntent().getStringExtra(ROOFID));
		getRoofTopList(id);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectNowPic(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Opens station info only when tv_haveStation reads "有", which handler case 0 sets when
		// hstationId is non-empty; any exception while starting it is swallowed.
		findViewById(R.id.linear_stationflag).setOnClickListener(new OnClickAvoidForceListener() {
			@Override
			public void onClickAvoidForce(View view) {
                //点击进入电站信息
                if(base.getEtValue(tv_haveStation).equals("有")){
                    try {
                        Intent intent = new Intent(HotRoofTopDetailActivity.this,RoofPowerStationInfoActivity.class);
                        intent.putExtra(PowerStationInfoActivity.HIDEZHISHU,true);
                        intent.putExtra("stationId",
                                StringUtil.getKeyValue(dataInfo.get("hstationId")));
                        startActivity(intent);
                    }catch (Exception e){}
                }
			}
		});
	}
	
	/**
	 * Resets every dot to unselected, then marks the dot at the pager's current position.
	 */
	private void setSelectNowPic(int position) {
		for (int i = 0; i < dotImage.size(); i++) {
			dotImage.get(i).setImageResource(R.drawable.icon_selectno);
		}
		dotImage.get(position).setImageResource(R.drawable.icon_selectyes);
	}

	/**
	 * Builds one full-width page and one dot per entry, and does nothing on a null or empty list,
	 * so the pager then gets no adapter. The size comes from the parameter while URLs are read
	 * from the imageList field, and the only caller passes that same field.
	 */
	private void initViewPager(List<Map<String,Object>> imagelist) {
		if (imagelist != null && imagelist.size() != 0) {
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linear_dot.removeAllViews();
			List<View> viewlist = new ArrayList<>();
			for (int i = 0; i < imagelist.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(LP_FW);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(imageList.get(i).get("imageUrl")), imageView);
				// Stores the page index on the view.
				imageView.setTag(i);
				viewlist.add(imageView);
				ImageView dot;
				LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				dot = new ImageView(this);
				dot.setLayoutParams(LP);
				dot.setImageResource(R.drawable.icon_selectno);
				// setPadding takes pixels, so each dot is offset 20 px from the one before it.
				dot.setPadding(20, 0, 0, 0);
				linear_dot.addView(dot);
				dotImage.add(dot);
			}
			// The pager starts on page 0, so the first dot starts selected.
			dotImage.get(0).setImageResource(R.drawable.icon_selectyes);
			viewPager.setAdapter(new ViewPagerAdapter(viewlist));
		}
	}

	/**
	 * 获取屋顶详情
	 */
	private synchronized void getRoofTopList(String roofId){
		// When offline, only a toast is shown; no request is made and no progress dialog appears.
		if (!NetworkUtil.isOnline(this)) {
			base.toastShow(getResources()
					.getString(R.string.hint_nonet));
		} else {
			// Shows the loading dialog before the request so that case 0 or -1 can close it.
			mhandler.sendEmptyMessage(1);
			STCJApi.roofTopDetail(this,roofId,new ServerCallback() {
				
				@Override
				public boolean serverCallback(String name, Object data ,int code,String desc,String json,Map<String, Object> request_params) {
					LogUtil.d("roofTopDetail", code+"-"+desc+"-"+data);
					try {
						if (data!=null) {
							HashMap<String, Object> map = (HashMap<String, Object>)data;
							// Only a resultStatus whose string form is "1000" counts as success;
							// any other status posts -1 with resultMessage as the toast text.
							if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
								dataInfo = (HashMap<String, Object>) map.get("roofDetail");
								try {
									// If the cast throws, the list falls back to empty; a null
									// value stays null, which initViewPager treats like an empty
									// list.
									imageList = (List<Map<String,Object>>) map.get("imageList");
								}catch (Exception e){
									imageList = new ArrayList<Map<String, Object>>();
								}
								// Sent only after dataInfo and imageList are both assigned, so the
								// handler reads the new data.
								mhandler.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = -1;
								msg.obj = map.get("resultMessage");
								mhandler.sendMessage(msg);
							}
						} else {
							Message msg = Message.obtain();
							msg.what = -1;
							msg.obj = getResources()
									.getString(R.string.hint_fail);
							mhandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any exception while parsing resets dataInfo and posts -1 with no text,
						// which shows the generic failure toast.
						dataInfo = new HashMap<String, Object>();
						mhandler.sendEmptyMessage(-1);
					}
					return false;
				}
			});
		}
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ib_right:
					// The top-right button opens the rooftop upload screen.
					startActivity(new Intent(HotRoofTopDetailActivity.this, UploadRoofTopActivity.class));
					break;
			}
		}
	};
	private static class MyHander extends Handler {

		WeakReference<HotRoofTopDetailActivity> mActivity;

		public MyHander(HotRoofTopDetailActivity activity) {
			mActivity = new WeakReference<HotRoofTopDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HotRoofTopDetailActivity instance = mActivity.get();
			// If the activity has already been collected, the message is dropped.
			if (instance == null) return;
			switch (msg.what) {
				case -1:
					instance.base.closeProgress();
					if (msg.obj != null) {
						// Error texts containing "server conne" are replaced by the generic
						// failure string instead of being shown as they are.
						if (msg.obj.toString().contains("server conne")) {
							instance.base.toastShow(instance.getResources()
									.getString(R.string.hint_fail));
						} else {
							instance.base.toastShow(msg.obj.toString());
						}
					} else {
						instance.base.toastShow(instance.getResources()
								.getString(R.string.hint_fail));
					}
					break;
				case 0:
					instance.base.closeProgress();
					if (instance.dataInfo != null) {
						try {
							// The heat value sets the number of stars, and an empty value gives 0.
							// A value that is not a number makes Integer.valueOf throw, and the
							// empty catch then skips every field set after this one.
							String tuijian = StringUtil.getKeyValue(instance.dataInfo.get("heat"));
							if (tuijian.isEmpty()){
								instance.rb_tuijian.setNumStars(0);
							}else {
								instance.rb_tuijian.setNumStars(Integer.valueOf(tuijian));
							}
							instance.tv_investType.setText(StringUtil.getKeyValue(instance.dataInfo.get("investType")));
							// Derives "有"/"无" from whether hstationId is empty; the station click
							// listener checks this text.
							if (StringUtil.getKeyValue(instance.dataInfo.get("hstationId")).isEmpty()){
								instance.tv_haveStation.setText("无");
							}else {
								instance.tv_haveStation.setText("有");
							}
							instance.tv_roofTopType.setText(StringUtil.getKeyValue(instance.dataInfo.get("roofType")));
							instance.tv_direction.setText(StringUtil.getKeyValue(instance.dataInfo.get("face")));
							instance.tv_roofTopShape.setText(StringUtil.getKeyValue(instance.dataInfo.get("shape")));
							instance.tv_roofTopStructure.setText(StringUtil.getKeyValue(instance.dataInfo.get("struct")));
							instance.tv_phone.setText(StringUtil.getKeyValue(instance.dataInfo.get("phone")));
							instance.tv_name.setText(StringUtil.getKeyValue(instance.dataInfo.get("ownerName")));
							instance.tv_address.setText(StringUtil.getKeyValue(instance.dataInfo.get("address")));
							instance.tv_area_rooftop.setText(StringUtil.getKeyValue(instance.dataInfo.get("area")));
							instance.tv_area_caiguang.setText(StringUtil.getKeyValue(instance.dataInfo.get("lightArea")));
							instance.tv_paper.setText(StringUtil.getKeyValue(instance.dataInfo.get("proofType")));
							instance.tv_paperNum.setText(StringUtil.getKeyValue(instance.dataInfo.get("proofNum")));
							// The pager is built last, so an exception in any setter above leaves
							// it without images.
							instance.initViewPager(instance.imageList);
						} catch (Exception e) {
						}
					} else {
						instance.base.toastShow(instance.getResources()
								.getString(R.string.hint_fail));
					}
					break;
				case 1:
					instance.base.showProgressDialog_style1(instance.getResources()
							.getString(R.string.hint_loadding));
					break;
			}
		}
	}
}
