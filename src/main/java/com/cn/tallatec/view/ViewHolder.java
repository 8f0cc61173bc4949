/*
 * Caches each row's child views in a SparseArray kept as the row's tag, so each id is looked up in
 * the tree once per row; a null result is stored and searched again on the next call.
 */
package com.cn.tallatec.view;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存: 第一次按 id 查找, 以后从行的 tag 里取
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag must be unset or this cache, because any other tag object fails this cast
		// with a ClassCastException.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}
}
