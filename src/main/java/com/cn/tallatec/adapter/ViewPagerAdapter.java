/*
 * Pager adapter whose pages are the given View objects themselves, returned by position from the
 * shared list.
 */
package com.cn.tallatec.adapter;

import android.view.View;

import com.cn.tallatec.view.AbstractViewPagerAdapter;

import java.util.List;

/**
 * ViewPager 适配器: 每页是现成的 View
 */
public class ViewPagerAdapter extends AbstractViewPagerAdapter<View> {

	public ViewPagerAdapter(List<View> views) {
		super(views);
	}

	@Override
	public View newView(int position) {
		return mData.get(position);
	}
}
