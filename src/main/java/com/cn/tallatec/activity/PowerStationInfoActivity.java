/*
 * Shows the details of one power station. initView binds the views, reads the station id from the
 * launching intent and calls maintainstationDetail. That method posts a progress message, requests
 * the station from STCJApi and hands the parsed result to the MyHander instance. The handler does
 * all the view work: message 1 shows a progress dialog, message 0 appends each field of dataInfo
 * to its TextView and builds the image pager, and message -1 closes the progress dialog and shows
 * an error toast. The network callback must assign dataInfo and imageList before it sends message
 * 0, because the handler reads those two fields when it runs.
 */
package com.cn.tallatec.activity;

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
import com.cn.tallatec.adapter.ViewPagerAdapter;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.Constant;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerStationInfoActivity extends BaseActivity {
	public static String HIDEZHISHU = "Hidezhishu";

	/**
	 * Starts as an empty string, so a missing intent leaves it empty, and maintainstationDetail
	 * then shows a toast instead of sending a request.
	 */
	private String hstationId = "";
	private RelativeLayout rl_topbg;
	private ViewPager viewPager;

	private RatingBar rb_recommend;
	private TextView tv_stationName;
	private TextView tv_stationType;
	private TextView tv_investmentMode;
	private TextView tv_address;
	private TextView tv_investor;
	private TextView tv_capacity;
	private TextView tv_runTime;
	private TextView tv_status;
	private TextView tv_panelCompany;
	private TextView tv_panelModel;
	private TextView tv_panelPower;
	private TextView tv_panelOpenVoltage;
	private TextView tv_panelMaxVoltage;
	private TextView tv_panelShortGalvanism;
	private TextView tv_panelMaxGalvanism;
	private TextView tv_panelNum;
	private TextView tv_panelEfficiency;
	private TextView tv_inverterCompany;
	private TextView tv_inverterModel;
	private TextView tv_inverterPower;
	private TextView tv_inverterNum;
	private TextView tv_inverterOutPower;
	private TextView tv_inverterInVoltage;
	private TextView tv_inverterOutVoltage;
	private TextView tv_inverterInGalvanism;
	private TextView tv_inverterOutGalvanism;
	private TextView tv_confluxNum;
	private TextView tv_confluxCompany;
	private TextView tv_confluxModel;
	private TextView tv_confluxInLoop;
	private TextView tv_confluxOutLoop;
	private TextView tv_confluxVoltage;
	private TextView tv_confluxGalvanism;
	private TextView tv_confluxControl;
	private TextView tv_confluxThunder;
	private TextView tv_confluxSafe;
	private TextView tv_confluxMonitor;
	private TextView tv_insuranceFlag;
	private TextView tv_insuranceCompany;
	private TextView tv_insuranceMoney;
	private TextView tv_insuranceYear;
	private TextView tv_investmentMoney;
	private TextView tv_builder;
	private TextView tv_operator;
	private TextView tv_ownerName;
	private TextView tv_phone;
	private FlowLayout fl_layout;
	private ImageView iv_02;
	private LinearLayout linear_dot;
	private LinearLayout linear_zhishu;
	private LinearLayout insuranceCompany;

	/**
	 * Station fields from the last successful response, keyed by the server's names such as
	 * stationName and capacity. The callback replaces the map and the handler reads it on message
	 * 0. It becomes null when the response has no stationDetail.
	 */
	private Map<String, Object> dataInfo = new HashMap<String, Object>();
	/**
	 * Each map holds an imageUrl for one pager page. The field becomes null when the response has
	 * no imageList, and initViewPager returns early on null.
	 */
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	@Override
	public int layoutId() {
		return R.layout.activity_powerstationinfo;
	}

	@Override
	public void initView() {
		title.setText(getResources().getString(R.string.powerstateinfo_title));
		ib_right.setVisibility(View.INVISIBLE);
		linear_zhishu = (LinearLayout) findViewById(R.id.linear_zhishu);
		fl_layout = (FlowLayout) findViewById(R.id.fl_layout);
		insuranceCompany = (LinearLayout) findViewById(R.id.insuranceCompany);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// The pager gets a fixed fraction of the screen height by integer division: a 1920-pixel
		// screen with a divisor of 3 would give 640 pixels.
		int height = AndroidUtil.getDisplayMetricsHeight(this);
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.height = height / Constant.topPicDimen;
		viewPager.setLayoutParams(params);

		linear_dot = (LinearLayout) findViewById(R.id.linear_dot);
		rl_topbg = (RelativeLayout) findViewById(R.id.rl_topbg);
		// Drawable alpha runs from 0 to 255, so 100 leaves the top banner background partly
		// see-through.
		rl_topbg.getBackground().setAlpha(100);
		rb_recommend = (RatingBar) findViewById(R.id.rb_recommend);
		tv_stationName = (TextView) findViewById(R.id.tv_stationName);
		tv_insuranceFlag = (TextView) findViewById(R.id.tv_insuranceFlag);
		tv_insuranceCompany = (TextView) findViewById(R.id.tv_insuranceCompany);
		tv_insuranceMoney = (TextView) findViewById(R.id.tv_insuranceMoney);
		tv_insuranceYear = (TextView) findViewById(R.id.tv_insuranceYear);
		tv_stationType = (TextView) findViewById(R.id.tv_stationType);
		tv_investmentMode = (TextView) findViewById(R.id.tv_investmentMode);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_investor = (TextView) findViewById(R.id.tv_investor);
		tv_capacity = (TextView) findViewById(R.id.tv_capacity);
		tv_runTime = (TextView) findViewById(R.id.tv_runTime);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_panelCompany = (TextView) findViewById(R.id.tv_panelCompany);
		tv_panelModel = (TextView) findViewById(R.id.tv_panelModel);
		tv_panelPower = (TextView) findViewById(R.id.tv_panelPower);
		tv_panelOpenVoltage = (TextView) findViewById(R.id.tv_panelOpenVoltage);
		tv_panelMaxVoltage = (TextView) findViewById(R.id.tv_panelMaxVoltage);
		tv_panelShortGalvanism = (TextView) findViewById(R.id.tv_panelShortGalvanism);
		tv_panelMaxGalvanism = (TextView) findViewById(R.id.tv_panelMaxGalvanism);
		tv_inverterCompany = (TextView) findViewById(R.id.tv_inverterCompany);
		tv_inverterModel = (TextView) findViewById(R.id.tv_inverterModel);
		tv_investmentMoney = (TextView) findViewById(R.id.tv_investmentMoney);
		tv_builder = (TextView) findViewById(R.id.tv_builder);
		tv_operator = (TextView) findViewById(R.id.tv_operator);
		tv_ownerName = (TextView) findViewById(R.id.tv_ownerName);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_panelNum = (TextView) findViewById(R.id.tv_panelNum);
		tv_inverterNum = (TextView) findViewById(R.id.tv_inverterNum);
		tv_panelEfficiency = (TextView) findViewById(R.id.tv_panelEfficiency);
		tv_inverterOutVoltage = (TextView) findViewById(R.id.tv_inverterOutVoltage);
		tv_inverterPower = (TextView) findViewById(R.id.tv_inverterPower);

		tv_inverterOutPower = (TextView) findViewById(R.id.tv_inverterOutPower);
		tv_inverterInVoltage = (TextView) findViewById(R.id.tv_inverterInVoltage);

		tv_inverterInGalvanism = (TextView) findViewById(R.id.tv_inverterInGalvanism);
		tv_inverterOutGalvanism = (TextView) findViewById(R.id.tv_inverterOutGalvanism);
		tv_confluxNum = (TextView) findViewById(R.id.tv_confluxNum);
		tv_confluxCompany = (TextView) findViewById(R.id.tv_confluxCompany);
		tv_confluxModel = (TextView) findViewById(R.id.tv_confluxModel);
		tv_confluxInLoop = (TextView) findViewById(R.id.tv_confluxInLoop);
		tv_confluxOutLoop = (TextView) findViewById(R.id.tv_confluxOutLoop);
		tv_confluxVoltage = (TextView) findViewById(R.id.tv_confluxVoltage);
		tv_confluxGalvanism = (TextView) findViewById(R.id.tv_confluxGalvanism);
		tv_confluxControl = (TextView) findViewById(R.id.tv_confluxControl);
		tv_confluxThunder = (TextView) findViewById(R.id.tv_confluxThunder);
		tv_confluxSafe = (TextView) findViewById(R.id.tv_confluxSafe);
		tv_confluxMonitor = (TextView) findViewById(R.id.tv_confluxMonitor);

		// The id passes through StringUtil.getKeyValue before use, and is read only when an intent
		// exists.
		if (getIntent() != null)
			hstationId = StringUtil.getKeyValue(getIntent().getStringExtra(MaintainDetail.STATIONID));

		// The request starts only after every view is bound, because the handler writes into these
		// views when the answer arrives.
		maintainstationDetail(hstationId);

		// Keeps the dot row in step with the pager. Only page selection matters here, so the
		// scroll callbacks stay empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// 更新按钮状态
				setSelectNowPic(arg0);
			}
		});
	}

	// 设置当前位置图片
	private void setSelectNowPic(int postion) {
		// Resets every dot, then marks the one at postion. With three dots and page 1, dots 0 and
		// 2 get icon_selectno and dot 1 gets icon_selectyes. postion must be below
		// dotImage.size(), or get throws.
		for (int i = 0; i < dotImage.size(); i++) {
			dotImage.get(i).setImageResource(R.drawable.icon_selectno);
		}
		dotImage.get(postion).setImageResource(R.drawable.icon_selectyes);
	}

	/**
	 * Dot views in page order, where index i marks pager page i. initViewPager fills this list and
	 * setSelectNowPic reads it.
	 */
	List<ImageView> dotImage = new ArrayList<ImageView>();

	private void initViewPager(List<Map<String, Object>> imagelist) {
		// With no images the method returns before touching the pager or the dots, so the pager
		// gets no adapter.
		if (imagelist == null || imagelist.size() == 0)
			return;
		// Every page image shares this one layout-params object.
		LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Removes the old dot views from the row before the new ones are added.
		linear_dot.removeAllViews();
		// 渲染viewPager
		List<View> viewlist = new ArrayList<View>();
		for (int i = 0; i < imagelist.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(LP_FW);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The URL for page i is read under the key imageUrl from the imageList field. The
			// image loader fills the view when the picture arrives.
			TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(imageList.get(i).get("imageUrl")),
					imageView);
			imageView.setTag(i);
			viewlist.add(imageView);
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dot.setImageResource(R.drawable.icon_selectno);
			// 20 pixels of left padding space the dots apart.
			dot.setPadding(20, 0, 0, 0);
			linear_dot.addView(dot);
			dotImage.add(dot);
		}
		// The pager opens on page 0, so the first dot starts selected. The list cannot be empty
		// here because of the early return above.
		dotImage.get(0).setImageResource(R.drawable.icon_selectyes);
		viewPager.setAdapter(new ViewPagerAdapter(viewlist));
		// 渲染viewPager end
	}

	// 同步服务器数据
	private synchronized void maintainstationDetail(String stationId) {
		// With an empty id, or with no network, a toast explains the problem and neither the
		// progress dialog nor the request is started.
		if (stationId.isEmpty()) {
			base.toastShow(getResources().getString(R.string.hint_fail));
			return;
		}
		if (!NetworkUtil.isOnline(this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
			return;
		}
		// Message 1 opens the progress dialog. Each path through the callback below ends by
		// posting 0 or -1, and both close the dialog.
		mhandler.sendEmptyMessage(1);
		STCJApi.maintainstationDetail(this, stationId, new ServerCallback() {

			@Override
			public boolean serverCallback(String name, Object data, int code, String desc,
					String json, Map<String, Object> request_params) {
				LogUtil.d("maintainstationDetail", code + "-" + desc + "-" + data);
				try {
					// A null payload counts as a failure and shows the generic hint_fail text.
					if (data != null) {
						HashMap<String, Object> map = (HashMap<String, Object>) data;
						// Only a resultStatus whose string form equals "1000" counts as success.
						// Any other value posts -1 with the server's resultMessage as the text.
						if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
							// Both fields are assigned before message 0 is posted, because the
							// handler reads them when it runs.
							dataInfo = (HashMap<String, Object>) map.get("stationDetail");
							try {
								// A failed cast here only empties the image list, so the details
								// still show. A missing key leaves the field null.
								imageList = (List<Map<String, Object>>) map.get("imageList");
							} catch (Exception e) {
								imageList = new ArrayList<Map<String, Object>>();
							}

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
						msg.obj = getResources().getString(R.string.hint_fail);
						mhandler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Any other failure, such as a payload that is not a HashMap, empties dataInfo
					// and posts -1 without text, which the handler shows as hint_fail.
					dataInfo = new HashMap<String, Object>();
					mhandler.sendEmptyMessage(-1);
				}
				return false;
			}
		});

	}

	/**
	 * Holds only a weak reference to the activity, so a message still queued after the activity is
	 * collected does nothing. The no-argument Handler constructor ties it to the looper of the
	 * thread that creates the activity, and every view change runs on that thread.
	 */
	private static class MyHander extends Handler {
		WeakReference<PowerStationInfoActivity> mActivity;

		public MyHander(PowerStationInfoActivity ac) {
			mActivity = new WeakReference<PowerStationInfoActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			PowerStationInfoActivity instance = mActivity.get();
			// If the activity has been collected, the message is dropped.
			if (instance == null) return;
			switch (msg.what) {
			// On success the progress dialog closes first, so it also disappears when filling the
			// views fails.
			case 0:
				instance.base.closeProgress();
				if (instance.dataInfo != null) {
					try {
						LogUtil.d("maintainstationDetail", instance.dataInfo.toString());

						// append keeps whatever text the layout already puts in each view, so each
						// value follows that text, and a second message 0 would append the values
						// again. Units are added in code: a capacity of 50 becomes 50kW.
						instance.tv_stationName.append(
								StringUtil.getKeyValue(instance.dataInfo.get("stationName")));
						instance.tv_stationType.append(
								StringUtil.getKeyValue(instance.dataInfo.get("stationType")));
						instance.tv_investmentMode.append(
								StringUtil.getKeyValue(instance.dataInfo.get("investmentMode")));
						instance.tv_address.append(
								StringUtil.getKeyValue(instance.dataInfo.get("address")));
						instance.tv_investor.append(
								StringUtil.getKeyValue(instance.dataInfo.get("investor")));
						instance.tv_capacity.append(
								StringUtil.getKeyValue(instance.dataInfo.get("capacity")) + "kW");
						instance.tv_runTime.append(
								StringUtil.getKeyValue(instance.dataInfo.get("runTime")));

						// Status codes 1, 2 and 3 are replaced by their labels, and any other
						// value, including an empty one, is shown as received. For example, "2"
						// shows as 故障.
						String state = StringUtil.getKeyValue(instance.dataInfo.get("status"));
						if (state.equals("1"))
							state = "正常";
						if (state.equals("2"))
							state = "故障";
						if (state.equals("3"))
							state = "异常";
						instance.tv_status.append(state);

						instance.tv_panelCompany.append(
								StringUtil.getKeyValue(instance.dataInfo.get("panelCompany")));
						instance.tv_panelModel.append(
								StringUtil.getKeyValue(instance.dataInfo.get("panelModel")));
						instance.tv_panelPower.append(
								StringUtil.getKeyValue(instance.dataInfo.get("panelPower"))
										+ "W");
						instance.tv_panelOpenVoltage.append(
								StringUtil.getKeyValue(instance.dataInfo.get("panelOpenVoltage"))
										+ "V");
						instance.tv_panelMaxVoltage.append(
								StringUtil.getKeyValue(instance.dataInfo.get("panelMaxVoltage"))
										+ "V");
						instance.tv_panelMaxGalvanism.append(StringUtil
								.getKeyValue(instance.dataInfo.get("panelMaxGalvanism")) + "A");
						instance.tv_panelShortGalvanism.append(StringUtil
								.getKeyValue(instance.dataInfo.get("panelShortGalvanism"))
								+ "A");
						instance.tv_inverterCompany.append(StringUtil
								.getKeyValue(instance.dataInfo.get("inverterCompany")));
						instance.tv_inverterModel.append(
								StringUtil.getKeyValue(instance.dataInfo.get("inverterModel")));
						instance.tv_inverterPower.append(
								StringUtil.getKeyValue(instance.dataInfo.get("inverterPower"))
										+ "W");
						instance.tv_investmentMoney.append(StringUtil
								.getKeyValue(instance.dataInfo.get("investmentMoney")) + "万元");

						instance.tv_builder
								.append("" + StringUtil.getKeyValue(instance.dataInfo.get("builder")));
						instance.tv_operator.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("operator")));
						instance.tv_ownerName.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("ownerName")));
						instance.tv_phone.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("phone")));

						instance.tv_panelNum
								.append("" + StringUtil.getKeyValue(instance.dataInfo.get("panelNum")));
						instance.tv_inverterNum.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("inverterNum")));
						instance.tv_panelEfficiency.append(StringUtil
								.getKeyValue(instance.dataInfo.get("panelEfficiency")) + "%");
						instance.tv_inverterOutPower.append(StringUtil
								.getKeyValue(instance.dataInfo.get("inverterOutPower")) + "HZ");
						instance.tv_inverterOutVoltage.append(StringUtil
								.getKeyValue(instance.dataInfo.get("inverterOutVoltage"))
								+ "V");

						instance.tv_inverterInVoltage.append(StringUtil
								.getKeyValue(instance.dataInfo.get("inverterInVoltage")) + "V");
						instance.tv_inverterInGalvanism.append(
								StringUtil.getKeyValue(instance.dataInfo.get("inverterInGalvanism"))
										+ "A");
						instance.tv_inverterOutGalvanism.append(
								StringUtil.getKeyValue(instance.dataInfo.get("inverterOutGalvanism"))
										+ "A");
						instance.tv_confluxNum.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("confluxNum")));
						instance.tv_confluxCompany.append("" + StringUtil
								.getKeyValue(instance.dataInfo.get("confluxCompany")));
						instance.tv_confluxModel
								.append("" + StringUtil.getKeyValue(instance.dataInfo.get("confluxModel")));

						instance.tv_confluxInLoop.append(
								StringUtil.getKeyValue(instance.dataInfo.get("confluxInLoop")) + "路");
						instance.tv_confluxOutLoop.append(
								StringUtil.getKeyValue(instance.dataInfo.get("confluxOutLoop")) + "路");

						instance.tv_confluxVoltage.append(
								StringUtil.getKeyValue(instance.dataInfo.get("confluxVoltage")) + "V");
						instance.tv_confluxGalvanism.append(
								StringUtil.getKeyValue(instance.dataInfo.get("confluxGalvanism"))
										+ "A");

						instance.tv_confluxControl.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("confluxControl")));
						instance.tv_confluxThunder.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("confluxThunder")));

						instance.tv_confluxSafe
								.append("" + StringUtil.getKeyValue(instance.dataInfo.get("confluxSafe")));

						instance.tv_confluxMonitor.append(
								"" + StringUtil.getKeyValue(instance.dataInfo.get("confluxMonitor")));

						// Only an insuranceFlag of "1" shows the insurance block, with the
						// company, the amount in 万元 and the years in 年. Any other value shows 无
						// and hides insuranceCompany.
						if (StringUtil.getKeyValue(instance.dataInfo.get("insuranceFlag"))
								.equals("1")) {
							instance.tv_insuranceFlag.append("有");
							instance.insuranceCompany.setVisibility(View.VISIBLE);
							instance.tv_insuranceCompany.append(StringUtil
									.getKeyValue(instance.dataInfo.get("insuranceCompany")));
							instance.tv_insuranceMoney.append(StringUtil
									.getKeyValue(instance.dataInfo.get("insuranceAmount"))
									+ "万元");
							instance.tv_insuranceYear.append(StringUtil
									.getKeyValue(instance.dataInfo.get("insuranceYears")) + "年");
						} else {
							instance.tv_insuranceFlag.append("无");
							instance.insuranceCompany.setVisibility(View.GONE);
						}

						// 初始化图片
						instance.initViewPager(instance.imageList);
						// heat sets the number of stars: an empty value gives 0 and "4" gives 4. A
						// non-numeric value throws NumberFormatException, which the catch below
						// handles.
						String heat = StringUtil.getKeyValue(instance.dataInfo.get("heat"));
						if (heat.isEmpty()) {
							instance.rb_recommend.setNumStars(0);
						} else {
							instance.rb_recommend.setNumStars(Integer.valueOf(heat));
						}
						return;
					} catch (Exception e) {
						// An exception stops the filling where it occurred: earlier views stay
						// filled, later ones stay untouched, and no toast is shown.
						return;
					}
				}
				// Reached only when dataInfo is null, for example when the response had no
				// stationDetail.
				instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
				break;
			case -1:
				instance.base.closeProgress();
				if (msg.obj != null) {
					// A message containing "server conne" is replaced by the generic hint_fail
					// text. Other server messages are shown as they are.
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
					} else {
						instance.base.toastShow(msg.obj.toString());
					}
				} else {
					instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
				}
				break;
			case 1:
				// Shows the loading dialog that messages 0 and -1 later close.
				instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created along with the activity object, so it already exists when initView starts the
	 * request that posts to it.
	 */
	private MyHander mhandler = new MyHander(this);

}
