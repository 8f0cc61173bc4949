/*
 * Shows one malfunction record fetched from the server by the id passed in the intent, and lets
 * the user submit who handled an unhandled record, when and how. Both server calls go through
 * STCJApi with a callback that does not touch views. Instead it turns the reply into a message
 * code on the static MyHander, which updates the screen on the thread that created it. Code 1
 * shows the progress dialog, 0 fills the fields from dataInfo, -1 closes it with an error toast,
 * and -3 marks success and closes the screen. initView must run first, because it binds the views
 * and sets exID before the detail request starts.
 */
package com.cn.tallatec.activity.malfunction;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.rooftop.UploadRoofTopActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.UploadAlertPopupWindow;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

//故障详情
public class MalfunctionDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys: IFHAVEDEAL carries whether the record is already handled, and EXID
	 * carries the record id sent to both server calls.
	 */
	public static final String IFHAVEDEAL = "hasDeal";
	public static final String EXID = "exid";
	public boolean ifHaveDeal = false;// 是否是已处理
	private TextView tv_stationName;
	private TextView tv_exStatusTxt;
	private TextView tv_exDeviceTxt;
	private TextView tv_deviceMode;
	private TextView tv_exContent;
	private TextView tv_exTimeTxt;
	private TextView tv_dealUser;
	private TextView tv_dealTimeTxt;
	private TextView tv_dealContent;
	private LinearLayout linear_dealPeople, linear_dealTime,
			linear_dealContent;
	private View linear_line1, linear_line2;
	private Button bt_upload;
	/**
	 * Detail fields from the last successful reply; handler case 0 reads keys such as stationName
	 * and dealUser from it. It is replaced by an empty map when a callback throws.
	 */
	private Map<String, Object> dataInfo = new HashMap<String, Object>();
	/**
	 * Stays "-1" only if there is no intent; otherwise getStringExtra replaces it, with null when
	 * the extra is absent.
	 */
	private String exID = "-1";
	/**
	 * Created along with the activity, so it uses that thread's looper; server replies reach the
	 * views only through this handler.
	 */
	private MyHander mhandler = new MyHander(this);

	@Override
	public int layoutId() {
		return R.layout.activity_malfunctiondetail;
	}

	/**
	 * Static, so it keeps its value after this screen finishes; handler case -3 is the only place
	 * that sets it true, and each initView resets it.
	 */
	public static boolean dealSuccess=false;
	@Override
	public void initView() {
		dealSuccess = false;
		title.setText(getResources().getString(R.string.malfunction_detail));
		ib_right.setVisibility(View.INVISIBLE);
		tv_stationName = (TextView) findViewById(R.id.tv_stationName);
		tv_exStatusTxt = (TextView) findViewById(R.id.tv_exStatusTxt);
		tv_exDeviceTxt = (TextView) findViewById(R.id.tv_exDeviceTxt);
		tv_deviceMode = (TextView) findViewById(R.id.tv_deviceMode);
		tv_exContent = (TextView) findViewById(R.id.tv_exContent);
		tv_exTimeTxt = (TextView) findViewById(R.id.tv_exTimeTxt);
		tv_dealUser = (TextView) findViewById(R.id.tv_dealUser);
		tv_dealTimeTxt = (TextView) findViewById(R.id.tv_dealTimeTxt);
		tv_dealContent = (TextView) findViewById(R.id.tv_dealContent);
		linear_dealPeople = (LinearLayout) findViewById(R.id.linear_11);
		linear_line1 = findViewById(R.id.linear_12);
		linear_dealTime = (LinearLayout) findViewById(R.id.linear_13);
		linear_line2 = findViewById(R.id.linear_14);
		linear_dealContent = (LinearLayout) findViewById(R.id.linear_15);
		bt_upload = (Button) findViewById(R.id.bt_upload);
		bt_upload.setOnClickListener(listener);
		if (getIntent() != null) {
			if (getIntent().getBooleanExtra(IFHAVEDEAL, false)) {
				ifHaveDeal = true;
				tv_exStatusTxt.setTextColor(getResources().getColor(
						R.color.green));
			} else {
				tv_exStatusTxt.setTextColor(getResources().getColor(
						R.color.title_color));
			}
			exID = getIntent().getStringExtra(EXID);
		}
		// Handled records show the five handler rows and hide the button. Unhandled records keep
		// the rows INVISIBLE, which still reserves their space, and keep the button.
		int hideState = View.INVISIBLE;
		if (ifHaveDeal){ // 已经处理，则显示处理数据和详情
			hideState = View.VISIBLE;
			bt_upload.setVisibility(View.GONE);
		}
		linear_dealPeople.setVisibility(hideState);
		linear_line1.setVisibility(hideState);
		linear_line2.setVisibility(hideState);
		linear_dealTime.setVisibility(hideState);
		linear_dealContent.setVisibility(hideState);
		// 请求
		getExceptDetail(exID);
	}

	// 获取故障详情
	private synchronized void getExceptDetail(String exID) {
		// When offline this only shows a toast: no request is made and no progress dialog opens,
		// so there is nothing to close.
		if (!NetworkUtil.isOnline(MalfunctionDetailActivity.this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
		} else {
			// Opens the progress dialog; each reply path below sends 0 or -1, and the handler
			// closes the dialog in both cases.
			mhandler.sendEmptyMessage(1);
			STCJApi.exceptDetail(this, exID, new ServerCallback() {
				@Override
				public boolean serverCallback(String name, Object data,
						int code, String desc, String json,
						Map<String, Object> request_params) {
					LogUtil.d("exceptDetail", code + "-" + desc + "-" + data);
					try {
						if (data != null) {
							HashMap<String, Object> map = (HashMap<String, Object>) data;
							// Success means resultStatus equals the text "1000"; any other status
							// shows the server's resultMessage.
							if (StringUtil.Object2String(
									map.get("resultStatus")).equals(
									String.valueOf(1000))) {
								// The nested data map replaces dataInfo before message 0 is sent,
								// so the handler reads the new values.
								dataInfo = (HashMap<String, Object>) map
										.get("data");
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
							msg.obj = getResources().getString(
									R.string.hint_fail);
							mhandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// A reply that is not the expected map shape, such as a failed cast, lands
						// here; message -1 with no obj makes the handler show the generic failure
						// text.
						dataInfo = new HashMap<String, Object>();
						mhandler.sendEmptyMessage(-1);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Built on the first tap and reused after that, so later taps show the same window with the
	 * same OK listener.
	 */
	UploadAlertPopupWindow pop;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_right:
				startActivity(new Intent(MalfunctionDetailActivity.this,
						UploadRoofTopActivity.class));
				break;
			case R.id.bt_upload: // 处理
				if (pop == null) {
					pop = new UploadAlertPopupWindow(
							MalfunctionDetailActivity.this, "处理",
							new UploadAlertPopupWindow.OnClickOKListener() {
								@Override
								public void click(String dealUser,
										String dealTime, String dealContent) {
									// Uses the exID field at the moment OK is pressed, the same id
									// the detail request was made with.
									exceptDeal(exID, dealUser, dealTime,
											dealContent);
								}
							});
					pop.show(findViewById(R.id.rootView),
							Gravity.BOTTOM, 0, 0);
				} else {
					pop.show(findViewById(R.id.rootView),
							Gravity.BOTTOM, 0, 0);
				}
				break;
			}
		}
	};

	// 异常处理
	private synchronized void exceptDeal(String exID, String dealUser,
			String dealTime, String dealContent) {
		if (!NetworkUtil.isOnline(MalfunctionDetailActivity.this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
		} else {
			// Follows the same message flow as getExceptDetail, except that success sends -3 and
			// stores no data.
			mhandler.sendEmptyMessage(1);
			STCJApi.exceptDeal(this, exID, dealUser, dealTime, dealContent,
					new ServerCallback() {
						@Override
						public boolean serverCallback(String name, Object data,
								int code, String desc, String json,
								Map<String, Object> request_params) {
							LogUtil.d("exceptDeal", code + "-" + desc + "-"
									+ data);
							try {
								if (data != null) {
									HashMap<String, Object> map = (HashMap<String, Object>) data;
									if (StringUtil.Object2String(
											map.get("resultStatus")).equals(
											String.valueOf(1000))) {// 处理成功
										mhandler.sendEmptyMessage(-3);
									} else {// 失败
										Message msg = Message.obtain();
										msg.what = -1;
										msg.obj = map.get("resultMessage");
										mhandler.sendMessage(msg);
									}
								} else {
									Message msg = Message.obtain();
									msg.what = -1;
									msg.obj = getResources().getString(
											R.string.hint_fail);
									mhandler.sendMessage(msg);
								}
							} catch (Exception e) {
								dataInfo = new HashMap<String, Object>();
								mhandler.sendEmptyMessage(-1);
							}
							return false;
						}
					});
		}
	}

	/**
	 * 静态handler内部类，避免内存泄漏
	 */
	private static class MyHander extends Handler {
		WeakReference<MalfunctionDetailActivity> mActivity;

		public MyHander(MalfunctionDetailActivity ac) {
			mActivity = new WeakReference<MalfunctionDetailActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			MalfunctionDetailActivity instance = mActivity.get();
			switch (msg.what) {
			case 0: // 详情数据
				instance.base.closeProgress();
				if (instance.dataInfo != null) {
					try {
						// Each field goes through getKeyValue; since the try block wraps all nine,
						// an exception on one field leaves the later fields unset.
						instance.tv_stationName.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("stationName")));
						instance.tv_exStatusTxt.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("exStatusTxt")));
						instance.tv_exDeviceTxt.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("exDeviceTxt")));
						instance.tv_deviceMode.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("deviceMode")));
						instance.tv_exContent.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("exContent")));
						instance.tv_exTimeTxt.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("exTimeTxt")));
						instance.tv_dealUser.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("dealUser")));
						instance.tv_dealTimeTxt.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("dealTimeTxt")));
						instance.tv_dealContent.setText(StringUtil
								.getKeyValue(instance.dataInfo.get("dealContent")));
					} catch (Exception e) {
					}
				} else {
					instance.base.toastShow(instance.getResources().getString(
							R.string.hint_fail));
				}
				break;
			case 1:
				instance.base
						.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
				break;
			case -1: // 错误
				instance.base.closeProgress();
				if (msg.obj != null) {
					// Messages containing "server conne" are replaced by the localized generic
					// failure text; any other server text is shown as it is.
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources()
								.getString(R.string.hint_fail));
					} else {// 异常信息
						instance.base.toastShow(msg.obj.toString());
					}
				} else {// 网络错误
					instance.base.toastShow(instance.getResources().getString(
							R.string.hint_fail));
				}
				break;
			case -3://处理成功
				instance.base.closeProgress();
				// Set before finish(), so code that reads it after this screen closes sees the
				// success.
				dealSuccess =true;
				instance.finish();
				break;
			}
		}

	}

}
