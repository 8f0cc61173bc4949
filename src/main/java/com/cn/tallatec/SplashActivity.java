/*
 * Splash screen whose initView posts a delayed message; when it arrives the handler opens the main
 * tabs if DE.isLogin reports a login, otherwise the login screen, and closes the splash.
 */
package com.cn.tallatec;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cn.tallatec.activity.MainTabActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginActivity;
import com.cn.tallatec.properties.DE;

import java.lang.ref.WeakReference;

/**
 * 启动页: 停留 SPLASH_TIME 毫秒, 已登录进主页, 否则进登录页
 */
public class SplashActivity extends BaseActivity {
	public static final long SPLASH_TIME = 2000;

	@Override
	public int layoutId() {
		return R.layout.activity_splash;
	}

	@Override
	public void initView() {
		mhandler.sendEmptyMessageDelayed(0, SPLASH_TIME);
	}

	/**
	 * Static and holding only a weak reference, so the pending message does not keep a destroyed
	 * activity alive; if the activity is gone the message does nothing.
	 */
	private static class MyHander extends Handler {
		WeakReference<SplashActivity> mActivity;

		public MyHander(SplashActivity ac) {
			mActivity = new WeakReference<SplashActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity instance = mActivity.get();
			if (instance == null) {
				return;
			}
			// The login check runs when the delay ends, not when the screen opens.
			Class<?> next = DE.isLogin(instance) ? MainTabActivity.class : LoginActivity.class;
			instance.startActivity(new Intent(instance, next));
			instance.finish();
		}
	}

	private MyHander mhandler = new MyHander(this);
}
