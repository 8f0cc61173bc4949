/*
 * Form for publishing a roof. Six chooser views pick from fixed option lists, edit texts hold
 * areas, owner, address detail, phone and document number, a cascading dialog picks province, city
 * and district from a list loaded at start, and picked photos are added to fl_01. uploadRoof sends
 * everything with STCJApi and the callback reports back through MyHander, where 1 shows progress,
 * 0 means success, -1 failure and -2 that the area list could not be read.
 */
package com.cn.tallatec.activity.rooftop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布屋顶: 选投资类型、屋顶类型、朝向、形状、结构和证件类型, 填面积、业主、省市区和地址、
 * 电话、证件号, 加照片后提交, 等待审核
 */
public class UploadRoofTopActivity extends BaseActivity {
	/** 选择框和它们的选项, 提交的是选项的序号(从 1 开始) */
	private static final int[] CHOOSERS = { R.id.tv_investType, R.id.tv_roofTopType, R.id.tv_direction,
			R.id.tv_roofTopShape, R.id.tv_roofTopStructure, R.id.tv_papers };
	/**
	 * Row i lists the options of CHOOSERS[i]; rows and chooser ids must keep the same order and
	 * count.
	 */
	private static final String[][] OPTIONS = { { "业主自投", "合作开发", "出租屋顶" },
			{ "工商业屋顶", "居民屋顶", "公共建筑屋顶" }, { "南", "东南", "西南", "东", "西" },
			{ "平顶", "坡顶", "弧顶" }, { "混凝土", "彩钢瓦", "瓦片" }, { "房产证", "土地证", "租赁合同" } };
	/**
	 * Chosen index plus one per chooser, so each starts at the first option; uploadRoof sends
	 * entries 0 to 4 before the area fields and entry 5, the document type, after the phone.
	 */
	private final int[] choices = { 1, 1, 1, 1, 1, 1 };

	private EditText et_area_rooftop, area_caiguang, tv_name, tv_addressDetail, et_phone, et_papers;
	private TextView tv_address;
	private LinearLayout fl_01;
	/**
	 * Empty until getCityList's callback fills it; tapping the address before then opens an empty
	 * dialog.
	 */
	private List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
	/**
	 * Each stays empty until the cascade reaches that level.
	 */
	private String provinceId = "", cityId = "", districtId = "";
	private final List<String> photos = new ArrayList<String>();
	private MyHander mhandler = new MyHander(this);

	@Override
	public int layoutId() {
		return R.layout.activity_uploadrooftop;
	}

	@Override
	public void initView() {
		title.setText(getResources().getString(R.string.rooftop_upload));
		ib_right.setVisibility(View.INVISIBLE);
		for (int i = 0; i < CHOOSERS.length; i++) {
			TextView chooser = (TextView) findViewById(CHOOSERS[i]);
			chooser.setText(OPTIONS[i][0]);
			// The row index travels as the tag, so one listener serves all six choosers.
			chooser.setTag(i);
			chooser.setOnClickListener(chooseListener);
		}
		et_area_rooftop = (EditText) findViewById(R.id.et_area_rooftop);
		area_caiguang = (EditText) findViewById(R.id.area_caiguang);
		tv_name = (EditText) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_addressDetail = (EditText) findViewById(R.id.tv_addressDetail);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_papers = (EditText) findViewById(R.id.et_papers);
		fl_01 = (LinearLayout) findViewById(R.id.fl_01);
		tv_address.setOnClickListener(listener);
		findViewById(R.id.iv_01).setOnClickListener(listener);
		findViewById(R.id.bt_upload).setOnClickListener(listener);
		getCityList();
	}

	/** 选择框: 列出选项, 选中的显示出来并记下序号 */
	private View.OnClickListener chooseListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final int i = (Integer) v.getTag();
			new AlertDialog.Builder(UploadRoofTopActivity.this).setItems(OPTIONS[i], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is 0-based, e.g. picking the second roof shape stores 2.
					choices[i] = which + 1;
					((TextView) v).setText(OPTIONS[i][which]);
				}
			}).show();
		}
	};

	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.tv_address:
				// Starts the cascade at the provinces with no name chosen yet.
				chooseArea(provinces, 0, "");
				break;
			case R.id.iv_01:
				// Request code 1 is not checked in onActivityResult; any picked image is added.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
				break;
			case R.id.bt_upload:
				uploadRoof();
				break;
			}
		}
	};

	/** 依次选省(level 0)、市(1)、区(2), names 是已选的名字 */
	@SuppressWarnings("unchecked")
	private void chooseArea(final List<Map<String, Object>> areas, final int level, final String names) {
		String[] items = new String[areas.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = StringUtil.getKeyValue(areas.get(i).get("name"));
		}
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, Object> area = areas.get(which);
				String id = StringUtil.getKeyIntValue(area.get("id"));
				// Each level appends a space and its name, so after three picks the text starts
				// with a space that trim removes before display.
				String chosen = names + " " + area.get("name");
				// Picking a province or city opens the next level from its cities or districts
				// list; only a district ends the cascade and shows the text.
				if (level == 0) {
					provinceId = id;
					chooseArea((List<Map<String, Object>>) area.get("cities"), 1, chosen);
				} else if (level == 1) {
					cityId = id;
					chooseArea((List<Map<String, Object>>) area.get("districts"), 2, chosen);
				} else {
					districtId = id;
					tv_address.setText(chosen.trim());
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Photos are shown in fl_01 and, when addPicture returns a string, kept for upload in
			// pick order.
			String picture = base.addPicture(data.getData(), fl_01);
			if (picture != null) {
				photos.add(picture);
			}
		}
	}

	/** 省市区列表 */
	private void getCityList() {
		STCJApi.getCityList(this, new ServerCallback() {
			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json,
					Map<String, Object> request_params) {
				LogUtil.d("getCityList", code + "-" + desc);
				try {
					// A failed cast, or null data, throws here and is caught, keeping the previous
					// list and sending -2.
					provinces = (List<Map<String, Object>>) ((HashMap<String, Object>) data).get("data");
				} catch (Exception e) {
					mhandler.sendEmptyMessage(-2);
				}
				return false;
			}
		});
	}

	private void uploadRoof() {
		mhandler.sendEmptyMessage(1);
		// Photos are sent as one comma-joined string.
		STCJApi.uploadRoof(this, choices[0], choices[1], choices[2], choices[3], choices[4],
				base.getEtValue(et_area_rooftop), base.getEtValue(area_caiguang), base.getEtValue(tv_name),
				provinceId, cityId, districtId, base.getEtValue(tv_addressDetail), base.getEtValue(et_phone),
				choices[5], base.getEtValue(et_papers), TextUtils.join(",", photos), new ServerCallback() {
					@Override
					public boolean serverCallback(String name, Object data, int code, String desc, String json,
							Map<String, Object> request_params) {
						LogUtil.d("uploadRoof", code + "-" + desc + "-" + json);
						Message msg = Message.obtain();
						msg.what = -1;
						if (data instanceof HashMap) {
							HashMap<String, Object> map = (HashMap<String, Object>) data;
							// Success needs resultStatus "1000" in a map response; a
							// resultMessage, if present, becomes the toast.
							msg.what = StringUtil.Object2String(map.get("resultStatus")).equals("1000") ? 0 : -1;
							msg.obj = map.get("resultMessage");
						}
						mhandler.sendMessage(msg);
						return false;
					}
				});
	}

	private static class MyHander extends Handler {
		WeakReference<UploadRoofTopActivity> mActivity;

		public MyHander(UploadRoofTopActivity activity) {
			mActivity = new WeakReference<UploadRoofTopActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UploadRoofTopActivity instance = mActivity.get();
			switch (msg.what) {
			case 1:
				instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
				break;
			case 0:// 发布成功, 等待审核
				instance.base.closeProgress();
				instance.base.toastShow(instance.getResources().getString(R.string.upload_success));
				instance.finish();
				break;
			case -1:
				instance.base.closeProgress();
				instance.base.toastShow(msg.obj != null ? msg.obj : instance.getResources().getString(R.string.upload_fail));
				break;
			case -2:// 省市区没取到
				// Unlike -1 there is no progress dialog to close, since getCityList never opens
				// one.
				instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
				break;
			}
		}
	}
}
