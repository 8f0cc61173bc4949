/*
 * A ViewPager with only the XML-inflation constructor, so it behaves as the stock ViewPager.
 */
package com.cn.tallatec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 运维详情的 ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
