/*
 * Runs the password-reset flow by phone: the user requests an SMS verification code, then submits
 * phone, code and new password. Taps go through one click listener to getYZM or forgetPwd, which
 * validate input locally and then call STCJApi. Their callbacks turn the server reply into
 * MyHander messages: 11 or 10 for the code request, 0 or -1 for the reset. The handler updates the
 * UI on its looper thread. A reply counts as success only when resultStatus reads "1000", and only
 * a successful code request starts the 60-second TimeCount that blocks repeat requests.
 */
package com.cn.tallatec.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selmero.mylibrary.utils.PhoneUtils;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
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
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {
	private Button bt_ok;// 提交按钮
	private EditText et_phone;// 手机号
	private EditText et_yzm;// 验证码
	private EditText et_newpwd;// 新密码
	private TextView tv_getMsg;// 获取短信验证码
	private TimeCount timeCount;// 点击获取验证码,实现60s倒计时

	public int layoutId() {
		return R.layout.activity_forgetpwd;
	};

	/**
	 * Builds the countdown as 60000 ms total with a 1000 ms tick; it is only started by handler
	 * case 11, after the server accepts a code request.
	 */
	@Override
	public void initView() {
		// 初始化倒计时
		timeCount = new TimeCount(60000, 1000);

		title.setText(getResources().getString(R.string.forgetpwd_title));
		ib_right.setVisibility(View.INVISIBLE);

		bt_ok = (Button) findViewById(R.id.bt_ok);
		tv_getMsg = (TextView) findViewById(R.id.tv_getMsg);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);

		// Both views share one listener, which dispatches on the view id.
		tv_getMsg.setOnClickListener(listener);
		bt_ok.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_getMsg:// 获取短信验证码
				getYZM(base.getEtValue(et_phone));
				break;
			case R.id.bt_ok:// 提交
				forgetPwd(base.getEtValue(et_phone), base.getEtValue(et_yzm),
						base.getEtValue(et_newpwd));
				break;
			}
		}
	};

	private Map<String, Object> dataInfo = new HashMap<String, Object>();
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private synchronized void getYZM(String phone) {
		// Checks run in order (empty, phone format, network), and any failure only shows a toast
		// and sends no request.
		if (phone.isEmpty()) {
			base.toastShow("请输入手机号码");
		} else if (!PhoneUtils.isPhoneNum(phone)) {
			base.toastShow("手机号码输入有误");
		} else if (!NetworkUtil.isOnline(ForgetPwdActivity.this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
		} else {
			// Message 1 opens the progress dialog; every callback path below sends 10 or 11, and
			// both close it.
			mhandler.sendEmptyMessage(1);
			STCJApi.getYZM(ForgetPwdActivity.this, phone, new ServerCallback() {

				@Override
				public boolean serverCallback(String name, Object data,
						int code, String desc, String json,
						Map<String, Object> request_params) {
					LogUtil.d("getYZM", code + "-" + desc + "-" + data);
					try {
						if (data != null) {
							HashMap<String, Object> map = (HashMap<String, Object>) data;

							// The status is compared as a string, so 1000 as a number or as text
							// both match; any other status, e.g. "1001", goes to case 10 with the
							// server's resultMessage as the toast text.
							if (StringUtil.Object2String(
									map.get("resultStatus")).equals(
									String.valueOf(1000))) {
								mhandler.sendEmptyMessage(11);
							} else {
								Message msg = Message.obtain();
								msg.obj = map.get("resultMessage");
								msg.what = 10;
								mhandler.sendMessage(msg);
							}
						} else {
							// A null reply is reported with the generic hint_fail text.
							Message msg = Message.obtain();
							msg.obj = getResources().getString(
									R.string.hint_fail);
							msg.what = 10;
							mhandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any exception here, such as data not being a HashMap, sends 10 with no
						// obj, so the handler falls back to its fixed failure toast.
						dataInfo = new HashMap<String, Object>();
						mhandler.sendEmptyMessage(10);
					}
					return false;
				}
			});
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param newpwd
	 */
	private synchronized void forgetPwd(String phone, String verifyCode,
			String newpwd) {
		// Checks run in order: phone empty, phone format, code empty, network, then password
		// length; "12345" is rejected and "123456" passes, and only the character count is
		// checked, not whether the characters are digits.
		if (phone.isEmpty()) {
			base.toastShow("请输入手机号码");
		} else if (!PhoneUtils.isPhoneNum(phone)) {
			base.toastShow("手机号码输入有误");
		} else if (verifyCode.isEmpty()) {
			base.toastShow("请输入验证码");
		} else if (!NetworkUtil.isOnline(ForgetPwdActivity.this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
		} else if (newpwd.isEmpty() || newpwd.length() < 6) {
			base.toastShow("请输入六位数字以上的新密码！");
		} else {
			// Same progress-then-reply pattern as getYZM, but success is 0 and failure is -1.
			mhandler.sendEmptyMessage(1);
			STCJApi.forgetPwd(ForgetPwdActivity.this, phone, verifyCode,
					newpwd, new ServerCallback() {

						@Override
						public boolean serverCallback(String name, Object data,
								int code, String desc, String json,
								Map<String, Object> request_params) {
							LogUtil.d("configPhone", code + "-" + desc + "-"
									+ data);
							try {
								if (data != null) {
									HashMap<String, Object> map = (HashMap<String, Object>) data;

									if (StringUtil.Object2String(
											map.get("resultStatus")).equals(
											String.valueOf(1000))) {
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
								// An exception sends -1 without obj, so the handler shows its
								// fixed failure toast.
								dataInfo = new HashMap<String, Object>();
								mhandler.sendEmptyMessage(-1);
							}
							return false;
						}
					});
		}
	}

	/* 定义一个倒计时的内部类 获取短信验证码 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// Both arguments are in milliseconds.
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// Restores the label, clickability and default background so the user can ask for a
			// new code.
			tv_getMsg.setText(getResources().getString(R.string.regist_reyz));
			tv_getMsg.setClickable(true);
			tv_getMsg.setBackgroundResource(R.drawable.style_button_getmsg);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Clickability is turned off on every tick, and the label shows whole seconds left:
			// 59999 ms becomes "59s".
			tv_getMsg.setClickable(false);
			tv_getMsg.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * screen alive.
	 */
	private static class MyHander extends Handler {
		WeakReference<ForgetPwdActivity> mActivity;

		public MyHander(ForgetPwdActivity ac) {
			mActivity = new WeakReference<ForgetPwdActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			ForgetPwdActivity instance = mActivity.get();
			switch (msg.what) {
			case 1:
				instance.base.showProgressDialog_style1(instance.getResources()
						.getString(R.string.hint_loadding));
				break;
			// Cancels the countdown before finishing so its ticks stop touching this screen's
			// views.
			case 0: // 正常
				instance.base.closeProgress();
				instance.base.toastShow("修改成功");
				Intent intent = new Intent(instance, LoginActivity.class);
				instance.startActivity(intent);
				instance.timeCount.cancel();
				instance.finish();
				break;
			case 11:// 获取验证码成功
				instance.base.closeProgress();
				instance.base.toastShow("验证码发送成功，请稍后...");
				// Sets the pressed background, then starts the timer, whose ticks disable further
				// clicks until onFinish.
				instance.tv_getMsg
						.setBackgroundResource(R.drawable.shape_button_getmsg_press);// 点击之后的背景
				// 开始倒计时
				instance.timeCount.start();
				break;
			// Puts the default background back so the code button looks usable again.
			case 10:// 获取验证码失败
				instance.base.closeProgress();
				instance.tv_getMsg
						.setBackgroundResource(R.drawable.style_button_getmsg);
				if (msg.obj != null) {
					instance.base.toastShow(msg.obj.toString());
				} else {
					instance.base.toastShow("获取验证码失败!");
				}
				break;
			case -1:
				instance.base.closeProgress();
				instance.tv_getMsg
						.setBackgroundResource(R.drawable.style_button_getmsg);
				if (msg.obj != null) {
					// A server message containing 不存在 is replaced by a fixed account-not-found
					// toast, and any other message is shown as sent.
					if (msg.obj.toString().contains("不存在")) {
						instance.base.toastShow("账号不存在!");
					} else {
						instance.base.toastShow(msg.obj.toString());
					}
				} else {
					instance.base.toastShow("修改失败!");
				}
				break;
			}
		}
	}

	/**
	 * Created during field initialisation, so the handler binds to the looper of the thread that
	 * constructs the activity.
	 */
	private MyHander mhandler = new MyHander(this);
}
