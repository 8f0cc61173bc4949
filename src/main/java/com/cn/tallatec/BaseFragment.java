/*
 * Base fragment that creates its Base helper, inflates the subclass layout once and then calls
 * initView; later onCreateView calls return that same view.
 */
package com.cn.tallatec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有Fragment 的父类 统一管理
 */
public abstract class BaseFragment extends Fragment {
	protected View view;
	protected Base base;

	/**
	 * 根据不同的程序设置不同的 layout
	 * 
	 * @return
	 */
	public abstract int layoutId();

	// 初始化控件
	public abstract void initView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (base == null) {
			base = new Base(getActivity());
		}
		// 布局只加载一次, 切换回来时沿用原来的 view
		if (view == null) {
			view = inflater.inflate(layoutId(), container, false);
			// initView runs after view is set, so subclasses can find their child views through
			// it.
			initView();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
}
