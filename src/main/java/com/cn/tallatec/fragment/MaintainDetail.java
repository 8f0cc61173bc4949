/*
 * Hosts four station-maintenance tabs (combiner box, inverter, environment temperature and report)
 * in a MyViewPager, with one button per tab. Button taps and page swipes both go through
 * setNavigationBg. That method takes a 1-based tab number while the pager uses 0-based indices, so
 * each button passes pager index plus one and onPageSelected adds one. The right title button
 * opens PowerStationInfoActivity.
 */
package com.cn.tallatec.fragment;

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
import com.cn.tallatec.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运维首页-详情
 */
public class MaintainDetail extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageButton ib_left, ib_right;
	private TextView tv_title;
	private ImageView iv_up;
	private Button bt_combinerBox, bt_inverter, bt_temp, bt_report;
	private MyViewPager viewpager;

	/**
	 * Insertion order defines the pager index: 0 combiner box, 1 inverter, 2 environment
	 * temperature, 3 statistics.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentCombinerBox fragment1;
	private FragmentInverter fragment2;
	private FragmentEnvironmentTemp fragment3;
	private FragmentStatistics fragment4;
	
	@Override
	public int layoutId() {
		return R.layout.fragment_yunweidetail;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_combinerBox:
			setNavigationBg(1);
			viewpager.setCurrentItem(0);
			break;
		// The report button maps to pager index 3 and highlight number 4, matching
		// FragmentStatistics' place in fragmentList.
		case R.id.bt_report:
			setNavigationBg(4);
			viewpager.setCurrentItem(3);
			break;
		case R.id.bt_inverter:
			setNavigationBg(2);
			viewpager.setCurrentItem(1);
			break;
		case R.id.bt_temp:
			setNavigationBg(3);
			viewpager.setCurrentItem(2);
			break;
		case R.id.ib_right:
			Intent intent=new Intent(this,PowerStationInfoActivity.class);
			 startActivity(intent);
			break;
		}
	}
	@Override
	public void initView() {
		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		bt_combinerBox = (Button) findViewById(R.id.bt_combinerBox);
		bt_inverter = (Button) findViewById(R.id.bt_inverter);
		bt_temp = (Button) findViewById(R.id.bt_temp);
		bt_report = (Button) findViewById(R.id.bt_report);
		iv_up = (ImageView) findViewById(R.id.iv_up);
		ib_left = (ImageButton) findViewById(R.id.ib_left);
		ib_right = (ImageButton) findViewById(R.id.ib_right);
		tv_title = (TextView) findViewById(R.id.tv_title);

		iv_up.setVisibility(View.VISIBLE);
		ib_left.setImageResource(R.drawable.icon_note);
		ib_right.setImageResource(R.drawable.style_button_openinfo);

		bt_combinerBox.setOnClickListener(this);
		bt_inverter.setOnClickListener(this);
		bt_temp.setOnClickListener(this);
		bt_report.setOnClickListener(this);
		ib_right.setOnClickListener(this);

		tv_title.setText(getResources().getString(R.string.app_name));

		fragment1 = new FragmentCombinerBox();
		fragment2 = new FragmentInverter();
		fragment3 = new FragmentEnvironmentTemp();
		fragment4 = new FragmentStatistics();

		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(fragment3);
		fragmentList.add(fragment4);

		// Highlights the first tab before the adapter is set, matching the pager's initial item 0.
		setNavigationBg(1);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is 0-based; e.g. swiping to the inverter page (1) highlights tab 2.
				setNavigationBg(arg0 + 1);
			}
		});

		// FragmentPagerAdapter keeps created fragments in this FragmentManager and calls getItem
		// only when a page's fragment is not already held there.
		FragmentManager fragmentManager = getSupportFragmentManager();
		viewpager.setAdapter(new MyFragmentPagerAdapter(fragmentManager,
				fragmentList));

	}
	/**
	 * Resets all four buttons to red text and normal backgrounds, then turns the chosen one white
	 * with its select shape; a number outside 1 to 4 leaves all unselected.
	 */
	private void setNavigationBg(int position) {
		bt_combinerBox.setTextColor(getResources().getColor(R.color.red1));
		bt_inverter.setTextColor(getResources().getColor(R.color.red1));
		bt_temp.setTextColor(getResources().getColor(R.color.red1));
		bt_report.setTextColor(getResources().getColor(R.color.red1));
		bt_combinerBox
				.setBackgroundResource(R.drawable.shape_button_combinerbox_normal);
		bt_inverter
				.setBackgroundResource(R.drawable.shape_button_inverter_normal);
		bt_temp.setBackgroundResource(R.drawable.shape_button_inverter_normal);
		bt_report.setBackgroundResource(R.drawable.shape_button_report_normal);

		if (position == 1) {
			bt_combinerBox.setTextColor(getResources().getColor(R.color.white));
			bt_combinerBox
					.setBackgroundResource(R.drawable.shape_button_combinerbox_select);

		} else if (position == 2) {
			bt_inverter.setTextColor(getResources().getColor(R.color.white));
			bt_inverter
					.setBackgroundResource(R.drawable.shape_button_inverter_select);

		} else if (position == 3) {
			bt_temp.setTextColor(getResources().getColor(R.color.white));
			bt_temp.setBackgroundResource(R.drawable.shape_button_inverter_select);

		} else if (position == 4) {
			bt_report.setTextColor(getResources().getColor(R.color.white));
			bt_report
					.setBackgroundResource(R.drawable.shape_button_report_select);
		}
	}

	/**
	 * Serves pages straight from the shared fragmentList, so getCount follows its size.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}
	}

}
