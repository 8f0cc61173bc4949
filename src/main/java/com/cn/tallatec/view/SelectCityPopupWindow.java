/*
 * Drop-down popup listing the "name" of each city map it is given. Row taps go to the caller's
 * listener, which receives the position in that same list.
 */
package com.cn.tallatec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;

import com.cn.tallatec.activity.R;
import com.cn.tallatec.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 选城市的下拉框: 列出给定的城市(键 "id", "name"), 显示时按列表当时的内容
 */
public class SelectCityPopupWindow extends PopupWindow {
	private final CityAdapter adapter;

	public SelectCityPopupWindow(Activity activity, List<Map<String, Object>> cities,
			AdapterView.OnItemClickListener listener) {
		// The true argument makes the popup focusable.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_selectcity, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView listView = (ListView) getContentView().findViewById(R.id.listView);
		adapter = new CityAdapter(activity);
		// The caller's list is kept by reference, and showAsDown refreshes the adapter so changes
		// made after construction appear.
		adapter.setList(cities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		// PopupWindow needs a background drawable for outside touches to dismiss it; a transparent
		// one adds none.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/** 显示在 anchor 下面 */
	public void showAsDown(View anchor) {
		adapter.notifyDataSetChanged();
		showAsDropDown(anchor);
	}

	private static class CityAdapter extends Adapter<Map<String, Object>> {

		CityAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout's root must be a TextView, because the text is set by casting
				// convertView.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.textview_listitem, parent, false);
			}
			((TextView) convertView).setText(StringUtil.getKeyValue(mList.get(position).get("name")));
			return convertView;
		}
	}
}
