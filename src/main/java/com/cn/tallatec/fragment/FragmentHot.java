/*
 * Hosts the home page's hot tab: a three-page ViewPager holding a rooftop list, a power station
 * list and a news list, switched by the three top buttons or by swiping. initView finds the views,
 * builds the child fragments in page order and installs a page listener. onActivityCreated then
 * attaches the adapter, so it relies on initView having run first. setNavigationBg keeps the
 * button highlight in step with the page, and the title's right button, shown only on the first
 * page, opens the upload screen.
 */
package com.cn.tallatec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.rooftop.UploadRoofTopActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：首页 【热门】
 */
public class FragmentHot extends BaseFragment implements View.OnClickListener {
	private Button bt_rooftop, bt_power, bt_News;
	private ViewPager viewpager;
	/**
	 * Page order is the order initView adds fragments (0 rooftop, 1 power station, 2 news); the
	 * adapter reads this same list.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentRoofTop fragment1;
	private ImageView iv_up;
	private ImageButton ib_left, ib_right;
	private TextView tv_title;

	/**
	 * 显示新闻资讯fragment
	 */
	private FragmentNews fragment3;

	private FragmentHotPowerStation fragment2;

	@Override
	public int layoutId() {
		return R.layout.fragment_hot;
	}

	@Override
	public void onClick(View v) {
		// Navigation indexes are 1-based while pager items are 0-based, so bt_power styles index 2
		// and shows item 1; setCurrentItem also fires onPageSelected, which applies the same
		// style.
		switch (v.getId()) {
			case R.id.bt_rooftop:// 分布式
				setNavigationBg(1);
				viewpager.setCurrentItem(0);
				break;
			case R.id.bt_power:// 分散电站
				setNavigationBg(2);
				viewpager.setCurrentItem(1);
				break;
			case R.id.bt_News:// 新闻资讯
				setNavigationBg(3);
				viewpager.setCurrentItem(2);
				break;

			// Reachable only while ib_right is visible, which onPageSelected limits to page 0.
			case R.id.ib_right:
				startActivity(new Intent(getActivity(),
                        UploadRoofTopActivity.class));
				break;
		}
	}

	/*
	 * 初始化view
	 * @see com.cn.tallatec.BaseFragment#initView()
	 */
	@Override
	public void initView() {
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);

		bt_rooftop = (Button) view.findViewById(R.id.bt_rooftop);
		bt_power = (Button) view.findViewById(R.id.bt_power);
		bt_News = (Button) view.findViewById(R.id.bt_News);

		iv_up = (ImageView) view.findViewById(R.id.iv_up);

		//title左右按钮
		ib_left = (ImageButton) view.findViewById(R.id.ib_left);
		ib_right = (ImageButton) view.findViewById(R.id.ib_right);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		iv_up.setVisibility(View.INVISIBLE);
		ib_left.setVisibility(View.GONE);
		ib_right.setImageResource(R.drawable.style_button_addhot);
		bt_rooftop.setOnClickListener(this);
		bt_power.setOnClickListener(this);
		bt_News.setOnClickListener(this);
		ib_right.setOnClickListener(this);

		tv_title.setText(getResources().getString(R.string.hot_title));
		fragment1 = new FragmentRoofTop();
		fragment2 = new FragmentHotPowerStation();
		fragment3 = new FragmentNews();
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(fragment3);
		setNavigationBg(1);
		// Swipes and button taps both end here; position + 1 converts to setNavigationBg's 1-based
		// index, e.g. moving to page 2 highlights bt_News.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					ib_right.setVisibility(View.VISIBLE);
				} else {
					ib_right.setVisibility(View.INVISIBLE);
				}
				setNavigationBg(position + 1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/*
	 * 给viewpager加载适配器
	 * @see com.cn.tallatec.BaseFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// viewpager must already be assigned by initView, or this line throws a
		// NullPointerException.
		viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
	}

	/**
	 * Resets all three buttons to red text on their normal shapes, then gives the one at index (1
	 * rooftop, 2 power, 3 news) white text and its selected shape; any other index leaves none
	 * selected.
	 */
	private void setNavigationBg(int index) {
		bt_rooftop.setTextColor(getResources().getColor(R.color.red1));
		bt_power.setTextColor(getResources().getColor(R.color.red1));
		bt_News.setTextColor(getResources().getColor(R.color.red1));
		bt_rooftop.setBackgroundResource(R.drawable.shape_button_combinerbox_normal);
		bt_power.setBackgroundResource(R.drawable.shape_button_inverter_normal);
		bt_News.setBackgroundResource(R.drawable.shape_button_report_normal);
		if (index == 1) {
			bt_rooftop.setTextColor(getResources().getColor(R.color.white));
			bt_rooftop.setBackgroundResource(R.drawable.shape_button_combinerbox_select);
		} else if (index == 2) {
			bt_power.setTextColor(getResources().getColor(R.color.white));
			bt_power.setBackgroundResource(R.drawable.shape_button_inverter_select);
		} else if (index == 3) {
			bt_News.setTextColor(getResources().getColor(R.color.white));
			bt_News.setBackgroundResource(R.drawable.shape_button_report_select);
		}
	}

	/**
	 * Serves the prebuilt fragments by position, with the count following the shared list, three
	 * after initView.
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
		public Fragment getItem(int position) {
			return list.get(position);
		}
	}

}
