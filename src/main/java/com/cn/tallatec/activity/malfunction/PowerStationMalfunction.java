/*
 * Hosts a two-page ViewPager for one power station's malfunctions: page 0 holds FragmentNoDeal and
 * page 1 holds FragmentHaveDeal, both created once in initView. Two buttons above the pager act as
 * tabs. Tapping a button styles it and moves the pager, while swiping calls setNavigationBg so the
 * tab styling follows the page. setNavigationBg takes 1-based positions, so page indices are
 * shifted by one before it is called.
 */
package com.cn.tallatec.activity.malfunction;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tallatec.BaseFragmentActivity;
import com.cn.tallatec.activity.PowerStationInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

//电站故障处理
public class PowerStationMalfunction extends BaseFragmentActivity implements
		View.OnClickListener {
	private Button bt_hasDeal; // 未处理
	private Button bt_noDeal; // 已处理
	private ViewPager viewpager;  
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private ImageButton ib_left,ib_right;
	private TextView tv_title;
	private FragmentNoDeal fragment1;
	private FragmentHaveDeal fragment2;
	private String stationid="";
	public static String STATIONID="stationid";
	@Override
	public int layoutId() {
		return R.layout.activity_powerstation_malfunction;
	}

	@Override
	public void initView() {
		if(getIntent()!=null){
			// The station id is read from the "hstationId" extra through StringUtil.getKeyValue.
			stationid =StringUtil.getKeyValue(getIntent().getStringExtra("hstationId"));
		}
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		bt_hasDeal=(Button) findViewById(R.id.bt_hasDeal);
		bt_noDeal=(Button) findViewById(R.id.bt_noDeal);
		iv_up=(ImageView) findViewById(R.id.iv_up);
		ib_left=(ImageButton) findViewById(R.id.ib_left);
		ib_right=(ImageButton) findViewById(R.id.ib_right);
		tv_title=(TextView) findViewById(R.id.tv_title);
		
		iv_up.setVisibility(View.VISIBLE);
		ib_right.setVisibility(View.INVISIBLE);
		iv_up.setVisibility(View.GONE);
		bt_hasDeal.setOnClickListener(this); 
		bt_noDeal.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.malfunction_title));
		fragment1 = new FragmentNoDeal();
		fragment2 = new FragmentHaveDeal();
		// The order of this list fixes the page order: index 0 is the unhandled list and index 1
		// the handled list, matching the left and right buttons.
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		// ViewPager does not report its initial page to onPageSelected, so the first tab is styled
		// here by hand.
		setNavigationBg(1); // 初始化时选中第一项
		//监听
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Pages are 0-based and setNavigationBg is 1-based, so page 1 styles the second
				// button.
				setNavigationBg(position+1);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		viewpager.setAdapter(new MyFragmentPagerAdapter(fragmentManager,
				fragmentList)); //适配器
	}
	
	/**
	 * Returns the pre-built fragments by index. FragmentPagerAdapter calls getItem only when its
	 * FragmentManager does not already hold a fragment for that page, so after recreation the
	 * restored fragments are shown instead of these instances.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {   
		List<Fragment> list;
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			// Keeps the caller's list itself rather than a copy, so getCount follows its size.
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Fragment getItem(int position) { 
			return list.get(position);
		}
	}  

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_hasDeal: // 未处理
			setNavigationBg(1);
			viewpager.setCurrentItem(0);
			break;
		case R.id.bt_noDeal: // 已处理
			setNavigationBg(2);
			viewpager.setCurrentItem(3);
			break;
		case R.id.ib_right: //跳电站信息
			startActivity(new Intent(PowerStationMalfunction.this,PowerStationInfoActivity.class));
			break;
		}
	}

	private ImageView iv_up;
	// 设置导航条
	private void setNavigationBg(int position) {
		bt_hasDeal.setTextColor(getResources().getColor(R.color.red1));
		bt_noDeal.setTextColor(getResources().getColor(R.color.red1));
		bt_hasDeal.setBackgroundResource(R.drawable.shape_button_combinerbox_normal);
		bt_noDeal.setBackgroundResource(R.drawable.shape_button_report_normal);

		if (position == 1) {
			bt_hasDeal.setTextColor(getResources().getColor(R.color.white));
			bt_hasDeal
					.setBackgroundResource(R.drawable.shape_button_combinerbox_select);
		} else if (position == 2) {
			bt_noDeal.setTextColor(getResources().getColor(R.color.white));
			bt_noDeal.setBackgroundResource(R.drawable.shape_button_report_select);
		}
	}
	
}
