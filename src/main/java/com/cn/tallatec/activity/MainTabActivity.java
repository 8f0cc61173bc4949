/*
 * Home screen holding a FragmentTabHost with four tabs, each showing its fragment class in the
 * realtabcontent container.
 */
package com.cn.tallatec.activity;

import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tallatec.BaseFragmentActivity;
import com.cn.tallatec.fragment.FragmentHot;
import com.cn.tallatec.fragment.FragmentMaintainPowerStation;
import com.cn.tallatec.fragment.FragmentMy;
import com.cn.tallatec.fragment.FragmentPowerStation;

/**
 * 主页: 底部 电站 运维 热门 我的 四个 tab
 */
public class MainTabActivity extends BaseFragmentActivity {
	private FragmentTabHost mTabHost;

	@Override
	public int layoutId() {
		return R.layout.activity_maintab;
	}

	@Override
	public void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab so the host knows the fragment manager and the container it
		// fills.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab("电站", R.drawable.style_tab_dianzhan, FragmentPowerStation.class);
		addTab("运维", R.drawable.style_tab_yunwei, FragmentMaintainPowerStation.class);
		addTab("热门", R.drawable.style_tab_hot, FragmentHot.class);
		addTab("我的", R.drawable.style_tab_selfinfo, FragmentMy.class);
	}

	/** 加一个 tab: 图标(选中/未选中)、文字和页面 */
	private void addTab(String text, int imageRes, Class<?> fragment) {
		// Each tab inflates its own indicator from tab_item_view and fills in its icon and text.
		View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		((ImageView) tabView.findViewById(R.id.imageview)).setImageResource(imageRes);
		((TextView) tabView.findViewById(R.id.textview)).setText(text);
		// The label text also serves as the tab's tag; null means the fragment is created without
		// arguments.
		mTabHost.addTab(mTabHost.newTabSpec(text).setIndicator(tabView), fragment, null);
	}
}
