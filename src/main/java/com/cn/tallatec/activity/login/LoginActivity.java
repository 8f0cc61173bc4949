/*
 * Signs the user in with account and password. After local checks for empty fields and network,
 * STCJApi.login is called. When resultStatus is "1000", the callback stores user id, token, real
 * name and SMS phone through DE and clears the saved selectCity entry, and the handler then opens
 * MainTabActivity. Every failure path first blanks those four stored values through exitLogin and
 * then shows an error toast. The back key is swallowed on this screen.
 */
package com.cn.tallatec.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.MainTabActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.properties.SharedPreferencesConfig;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public View view_account, view_pwd;
	public Button bt_autologin; // 自动登录 tag=1 未选中 tag=2 选中
	public Button bt_login;// 登录
	public EditText et_account;// 账号
	public EditText et_password;// 密码

	@Override
	public int layoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		view_account = findViewById(R.id.view_account);
		view_pwd = findViewById(R.id.view_pwd);
		bt_autologin = (Button) findViewById(R.id.bt_autologin);
		// The tag is set as the Integer 1; onClick compares it through toString, so it matches
		// "1".
		bt_autologin.setTag(1);
		bt_login = (Button) findViewById(R.id.bt_login);

		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);

		// Alpha 22 out of 255 leaves the two field backgrounds almost transparent.
		view_account.getBackground().setAlpha(22);
		view_pwd.getBackground().setAlpha(22);

		bt_autologin.setOnClickListener(this);
		bt_login.setOnClickListener(this);
	}

	/**
	 * 忘记密码
	 * 
	 * @param v
	 */
	public void forgetPwdOnclick(View v) {
		// Opens the reset screen without finishing this one, so returning from it lands back here.
		Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
		startActivity(intent);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:// 登录
			onClickLogin();
			break;
		case R.id.bt_autologin:// 自动登录
			// Flips between tag 1 and tag 2, swapping the icon each time.
			if (bt_autologin.getTag().toString().equals("1")) {
				bt_autologin.setBackgroundResource(R.drawable.icon_auto_login_press);
				bt_autologin.setTag(2);
			} else {
				bt_autologin.setBackgroundResource(R.drawable.icon_auto_login_normal);
				bt_autologin.setTag(1);
			}
			break;
		}
	}

	private void onClickLogin() {
		if (base.checkIsNull(et_account)) {
			base.toastShow(getResources().getString(R.string.hint_noAccount));
		} else if (base.checkIsNull(et_password)) {
			base.toastShow(getResources().getString(R.string.hint_pwd));
		} else {
			Login(base.getEtValue(et_account), base.getEtValue(et_password));
		}
	}

	/**
	 * 登录
	 */
	private synchronized void Login(String account, String pwd) {
		// The network is checked only after both fields pass, so an empty field is reported even
		// when offline.
		if (!NetworkUtil.isOnline(LoginActivity.this)) {
			base.toastShow(getResources().getString(R.string.hint_nonet));
		} else {
			mhandler.sendEmptyMessage(1);
			STCJApi.login(LoginActivity.this, account, pwd,
					new ServerCallback() {
						@Override
						public boolean serverCallback(String name, Object data,
								int code, String desc, String json,
								Map<String, Object> request_params) {
							LogUtil.d("phoneLogin", code + "-" + desc + "-"
									+ data);
							try {
								if (data != null) {
									HashMap<String, Object> map = (HashMap<String, Object>) data;
									if (StringUtil.Object2String(
											map.get("resultStatus")).equals(
											String.valueOf(1000))) {
										// Each value goes through StringUtil.getKeyValue before
										// being stored.
										DE.setUserId(LoginActivity.this,
												StringUtil.getKeyValue(map
														.get("userId")));
										DE.setSession(LoginActivity.this,
												StringUtil.getKeyValue(map
														.get("userToken")));
										DE.setUserName(LoginActivity.this,
												StringUtil.getKeyValue(map
														.get("realname")));
										DE.setUserPhone(LoginActivity.this,
												StringUtil.getKeyValue(map
														.get("smsPhone")));

										// Resets the saved selectCity entry to an empty string on
										// each successful login.
										SharedPreferencesConfig
												.saveStringConfig(LoginActivity.this,
														"selectCity", "");

										mhandler.sendEmptyMessage(0);
									} else {
										// Clears any identity left from an earlier session, so a
										// failed attempt leaves nothing signed in.
										exitLogin();
										Message msg = Message.obtain();
										msg.obj = map.get("resultMessage");
										msg.what = -1;
										mhandler.sendMessage(msg);
									}
								} else {
									exitLogin();
									Message msg = Message.obtain();
									msg.obj = getResources().getString(
											R.string.login_hint_fail);
									msg.what = -1;
									mhandler.sendMessage(msg);
								}
							} catch (Exception e) {
								// An exception sends -1 without obj, which the handler shows as
								// login_hint_fail.
								exitLogin();
								mhandler.sendEmptyMessage(-1);
							}
							return false;
						}
					});
		}
	}

	/**
	 * Blanks exactly the four DE values that a successful login writes.
	 */
	private void exitLogin() {
		DE.setUserId(LoginActivity.this, "");
		DE.setSession(LoginActivity.this, "");
		DE.setUserName(LoginActivity.this, "");
		DE.setUserPhone(LoginActivity.this, "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the key, so back does nothing here.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Holds the activity only through a WeakReference, as in the reset screen.
	 */
	private static class MyHander extends Handler {
		WeakReference<LoginActivity> mActivity;

		public MyHander(LoginActivity ac) {
			mActivity = new WeakReference<LoginActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity instance = mActivity.get();
			switch (msg.what) {
			case 1:
				instance.base.showProgressDialog_style1(instance.getResources()
						.getString(R.string.hint_loadding));
				break;
			case 0: // 登录成功
				instance.base.closeProgress();
				Intent intent = new Intent(instance, MainTabActivity.class);
				instance.startActivity(intent);
				// Finishing removes the login screen from the back stack once the main tabs open.
				instance.finish();
				break;
			case -1:
				instance.base.closeProgress();

				if (msg.obj != null) {
					// Messages containing "server conne" are replaced by the localized
					// login_hint_fail text; any other message is shown as sent.
					if (msg.obj.toString().contains("server conne")) {
						instance.base.toastShow(instance.getResources()
								.getString(R.string.login_hint_fail));
					} else {
						instance.base.toastShow(msg.obj.toString());
					}
				} else {
					instance.base.toastShow(instance.getResources().getString(
							R.string.login_hint_fail));
				}
				break;
			}
		}
	}

	private MyHander mhandler = new MyHander(this);
}
