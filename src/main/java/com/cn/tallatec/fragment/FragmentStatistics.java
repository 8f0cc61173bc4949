/*
 * Shows a station's generation report, with today's and lifetime energy in KWh and CO2 in kg,
 * fetched from STCJApi.reportInfo when initView runs. Tiles open the error list or the polling
 * record screen. The station id is read from the static stationid of
 * com.cn.tallatec.activity.MaintainDetail, and "-1" skips the request. The callback stores the
 * response map in datainfo and posts 0 or -1 to MyHander, which fills the text views and closes
 * the progress indicator.
 */
package com.cn.tallatec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.ErrorInfoListActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.polling.PollingRecordActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 报表
 */
public class FragmentStatistics extends BaseFragment implements
		View.OnClickListener {

	private TextView tv_currentDayGeneration, tv_lifetimeGeneration, tv_co2;
	private ImageView iv_day_report, iv_month_report, iv_error_report;
	private View linear_error_report, linear_day_report, linear_month_report,
			linear_check;

	/**
	 * Replaced whole by the response map on success; the handler reads currentDayGeneration,
	 * lifetimeGeneration and co2 from it.
	 */
	private Map<String, Object> datainfo = new HashMap<String, Object>();

	/** 消息对象 */
	private MyHander mhandler = new MyHander(this);

	/**
	 * Press feedback: the background alpha drops to 180 on down and returns to 255 on up or
	 * cancel; returning false lets the click still fire.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.getBackground().setAlpha(180);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				view.getBackground().setAlpha(255);
				break;
			}
			return false;
		}
	};

	/**
	 * The error row and its icon share one target, and linear_check opens the polling records.
	 */
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			// 列表
			case R.id.linear_error_report:
			case R.id.iv_error_report:
				startActivity(new Intent(getActivity(),
						ErrorInfoListActivity.class));
				break;
			// 巡检
			case R.id.linear_check:
				startActivity(new Intent(getActivity(),
						PollingRecordActivity.class));
				break;
			}
		}
	};

	@Override
	public int layoutId() {
		return R.layout.fragment_statistics;
	}

	@Override
	public void initView() {
		tv_currentDayGeneration = (TextView) view
				.findViewById(R.id.tv_currentDayGeneration);
		tv_lifetimeGeneration = (TextView) view
				.findViewById(R.id.tv_lifetimeGeneration);
		tv_co2 = (TextView) view.findViewById(R.id.tv_co2);

		linear_error_report = view.findViewById(R.id.linear_error_report);
		linear_day_report = view.findViewById(R.id.linear_day_report);
		linear_month_report = view.findViewById(R.id.linear_month_report);
		linear_check = view.findViewById(R.id.linear_check);

		iv_error_report = (ImageView) view.findViewById(R.id.iv_error_report);
		iv_day_report = (ImageView) view.findViewById(R.id.iv_day_report);
		iv_month_report = (ImageView) view.findViewById(R.id.iv_month_report);

		iv_error_report.setOnClickListener(listener);
		iv_day_report.setOnClickListener(listener);
		iv_month_report.setOnClickListener(listener);

		linear_error_report.setOnClickListener(listener);
		linear_day_report.setOnClickListener(listener);
		linear_month_report.setOnClickListener(listener);
		linear_check.setOnClickListener(listener);

		linear_error_report.setOnTouchListener(touchListener);
		linear_day_report.setOnTouchListener(touchListener);
		linear_month_report.setOnTouchListener(touchListener);
		// The fetch runs each time initView runs and uses whatever station id the activity class
		// holds at that moment.
		reportInfo(com.cn.tallatec.activity.MaintainDetail.stationid);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_day_report:
			break;
		case R.id.iv_day_report:
			break;
		default:
			break;
		}
	}

	/**
	 * 报表信息
	 * 
	 * @param stationID
	 */
	private synchronized void reportInfo(final String stationID) {
		// "-1" means no station is chosen, so no request is made; stationID must be non-null for
		// equals.
		if (stationID.equals("-1")) {
			return;
		}

		if (!NetworkUtil.isOnline(getActivity())) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
		} else {
			mhandler.sendEmptyMessage(1);
			STCJApi.reportInfo(getActivity(), stationID,
					new ServerCallback() {
						@Override
						public boolean serverCallback(String name, Object data,
								int code, String desc, String json,
								Map<String, Object> request_params) {
							LogUtil.d("reportInfo", code + "-" + desc + "-"
									+ data);
							try {
								if (data != null) {
									HashMap<String, Object> map = (HashMap<String, Object>) data;
									if (StringUtil.Object2String(
											map.get("resultStatus")).equals(
											String.valueOf(1000))) {
										// datainfo is assigned before posting 0, so the handler
										// reads the new map.
										datainfo = map;

										mhandler.sendEmptyMessage(0);
									} else {
										Message msg = Message.obtain();
										msg.obj = map.get("resultMessage");
										// Failure paths post a bare -1, which only closes the
										// progress indicator; no message reaches the user.
										mhandler.sendEmptyMessage(-1);
									}
								} else {
									Message msg = Message.obtain();
									msg.obj = getResources().getString(
											R.string.hint_fail);
									mhandler.sendEmptyMessage(-1);
								}
							} catch (Exception e) {
								mhandler.sendEmptyMessage(-1);
							}

							return false;
						}
					});

		}
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; case 0 reads datainfo and
	 * the text views from it.
	 */
	private static class MyHander extends Handler {
		WeakReference<FragmentStatistics> mActivity;

		public MyHander(FragmentStatistics ac) {
			mActivity = new WeakReference<FragmentStatistics>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentStatistics instance = mActivity.get();
			switch (msg.what) {
			case 0:
				Log.d("reportInfo", "" + instance.datainfo);
				// Units are appended with no space, e.g. a value shown as 12.5 reads 12.5KWh.
				instance.tv_currentDayGeneration.setText(StringUtil
						.getKeyValue(instance.datainfo
								.get("currentDayGeneration")) + "KWh");
				instance.tv_lifetimeGeneration.setText(StringUtil
						.getKeyValue(instance.datainfo.get("lifetimeGeneration")) +"KWh");
				instance.tv_co2.setText(StringUtil.getKeyValue(instance.datainfo
						.get("co2")) +"kg");
				instance.base.closeProgress();
				break;
			case -1:
				// As the last case, this needs no break; any other what value is ignored.
				instance.base.closeProgress();
			}
		}

	}

}
