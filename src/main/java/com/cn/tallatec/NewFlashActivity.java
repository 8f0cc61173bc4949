/*
 * A first-launch guide screen: three full-screen images in a ViewPager, with a button that appears
 * on the last page and opens MainTabActivity. The "firststart" flag in the "isfriststart"
 * preferences file decides the path: on first launch it is saved as false and the guide stays; on
 * any later launch the activity jumps to SplashActivity and finishes. initView() builds the pager
 * before this check, so it is built even when the activity leaves at once.
 */
package com.cn.tallatec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.selmero.mylibrary.utils.AndroidUtil;

import com.cn.tallatec.activity.MainTabActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.view.AbstractViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewFlashActivity extends Activity {
	/**
	 * Used as the name of the SharedPreferences file.
	 */
	String SETTING_FILE_ISFRIST_START = "isfriststart";
	private SharedPreferences preferences;
	private ViewPager headViewPager;// 页卡内容
	private List<View> viewList = new ArrayList<View>();
	private PicAdapter pagerAdapter;
	private Button bt_gomain;
	/**
	 * Set by the pager listener, true while the scroll position is on the last page.
	 */
	private boolean slideToend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flash);
		initView();
		int height = AndroidUtil.getDisplayMetricsHeight(NewFlashActivity.this);
		AndroidUtil.getDisplayMetricsWidth(NewFlashActivity.this);
		// 按钮--布局参数设置
		bt_gomain = (Button) findViewById(R.id.bt_gomain);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bt_gomain.getLayoutParams();
		// Integer division runs first: a height of 1920 gives 1920 / 24 = 80, then 80 * 6 + 30 =
		// 510 px bottom margin; 1280 gives 53 * 6 + 30 = 348.
		params.setMargins(0, 0, 0, height / 24 * 6 + 30); // setMargins(左,上,右,下)

		preferences = getSharedPreferences(SETTING_FILE_ISFRIST_START, 0);
		// 获取
		if (preferences.getBoolean("firststart", true)) {
			// 第一次启动, 保存状态
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("firststart", false);
			// commit() writes synchronously, so the flag is stored before later launches read it.
			editor.commit();
		} else {

			// Returning users skip the guide.
			Intent intent = new Intent();
			intent.setClass(NewFlashActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}

		bt_gomain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// The background is dimmed while the finger is down and restored on release; a
					// cancelled touch also navigates to MainTabActivity.
					bt_gomain.getBackground().setAlpha(100);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					bt_gomain.getBackground().setAlpha(255);
					Intent intent = new Intent(NewFlashActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}

				// Returning false lets the button's own touch handling still run.
				return false;
			}
		});
	}

	protected void initView() {
		headViewPager = (ViewPager) this.findViewById(R.id.headViewPagers);
		headViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			// position is the page at the left edge, so while dragging from page 2 toward page 3
			// it stays 1 and the button stays hidden until page 3 (index 2) settles.
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

				// 是否滑动的最后一页
				if (position >= viewList.size() - 1) {
					slideToend = true;
					bt_gomain.setVisibility(View.VISIBLE);
				} else {
					slideToend = false;
					bt_gomain.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Each page is a full-size, center-cropped image view; all three are prebuilt and kept in
		// viewList.
		ImageView img_1 = new ImageView(NewFlashActivity.this);
		img_1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		img_1.setImageResource(R.drawable.loading_guide_page1);
		img_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView img_2 = new ImageView(NewFlashActivity.this);
		img_2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		img_2.setImageResource(R.drawable.loading_guide_page2);
		img_2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView img_3 = new ImageView(NewFlashActivity.this);
		img_3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		img_3.setImageResource(R.drawable.loading_guide_page3);
		img_3.setScaleType(ImageView.ScaleType.CENTER_CROP);

		viewList.add(img_1);
		viewList.add(img_2);
		viewList.add(img_3);

		pagerAdapter = new PicAdapter(viewList);
		headViewPager.setAdapter(pagerAdapter);
		// Start on the first page, where the button is hidden.
		headViewPager.setCurrentItem(0);
	}

	/**
	 * Returns the prebuilt page views by position.
	 */
	public class PicAdapter extends AbstractViewPagerAdapter<View> {

		public PicAdapter(List<View> data) {
			super(data);
		}

		@Override
		public View newView(int position) {
			// Reads the outer viewList, which is the same list passed to the constructor.
			return viewList.get(position);
		}

	}
}
