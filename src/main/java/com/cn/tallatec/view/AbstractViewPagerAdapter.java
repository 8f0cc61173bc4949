/*
 * Base pager adapter over a list of items, where subclasses turn a position into a View through
 * newView. Each created page is added to the container and is itself the key object, so
 * isViewFromObject is an identity check and destroyItem removes that same view.
 */
package com.cn.tallatec.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器: 每页由 newView 给出
 */
public abstract class AbstractViewPagerAdapter<T> extends PagerAdapter {
	/**
	 * Kept by reference, so getCount follows later changes to the caller's list once
	 * notifyDataSetChanged is called.
	 */
	protected List<T> mData;

	public AbstractViewPagerAdapter(List<T> data) {
		mData = data;
	}

	public abstract View newView(int position);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = newView(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
