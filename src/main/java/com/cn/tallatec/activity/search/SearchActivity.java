/*
 * Lets the user pick a city filter from a server list. initView binds a CityAdapter to the cities
 * list and then calls getCityList. That request's callback fills the list with an "All" entry
 * followed by every province's cities, and then refreshes the adapter. Tapping a row saves that
 * entry's name and id in DE and closes the screen. The click handler indexes the same cities list
 * the adapter shows, so row position and entry always match.
 */
package com.cn.tallatec.activity.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市: 第一项是全部(id "-1"), 然后是各省的城市; 选中的城市存到 DE, 电站地图回来时按它筛选
 */
public class SearchActivity extends BaseActivity {
	/**
	 * Shared by the adapter (set through setList) and the click handler. It is only filled inside
	 * the server callback.
	 */
	private final List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
	private CityAdapter adapter;

	@Override
	public int layoutId() {
		return R.layout.activity_search;
	}

	@Override
	public void initView() {
		title.setText("选择城市");
		ib_right.setVisibility(View.INVISIBLE);
		ListView lv_searchlist = (ListView) findViewById(R.id.lv_searchlist);
		adapter = new CityAdapter();
		// The adapter gets this list itself, so later addAll calls show up after
		// notifyDataSetChanged without a second setList.
		adapter.setList(cities);
		lv_searchlist.setAdapter(adapter);
		lv_searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DE.setCity(SearchActivity.this, StringUtil.getKeyValue(cities.get(position).get("name")));
				// getKeyIntValue keeps the "All" id "-1" as "-1" and turns a numeric id such as
				// 12.0 into "12".
				DE.setCityID(SearchActivity.this, StringUtil.getKeyIntValue(cities.get(position).get("id")));
				finish();
			}
		});
		// Called after the adapter is attached, so the callback always has a non-null adapter to
		// notify.
		getCityList();
	}

	/** 省市列表 */
	@SuppressWarnings("unchecked")
	private void getCityList() {
		base.showProgressDialog_style1(getResources().getString(R.string.xsearch_loading));
		STCJApi.getCityList(this, new ServerCallback() {
			@Override
			public boolean serverCallback(String name, Object data, int code, String desc, String json,
					Map<String, Object> request_params) {
				LogUtil.d("getCityList", code + "-" + desc);
				// Closed before parsing so the dialog goes away whether parsing succeeds or
				// throws.
				base.closeProgress();
				try {
					Map<String, Object> all = new HashMap<String, Object>();
					all.put("id", "-1");
					all.put("name", "全部");
					cities.add(all);
					// Expects data to be a map whose "data" list holds provinces, each with a
					// "cities" list. A null data (non-200 reply) or any other shape throws here
					// and ends in the failure toast.
					for (Map<String, Object> province : (List<Map<String, Object>>) ((HashMap<String, Object>) data).get("data")) {
						cities.addAll((List<Map<String, Object>>) province.get("cities"));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					base.toastShow(getResources().getString(R.string.hint_fail));
				}
				return false;
			}
		});
	}

	private class CityAdapter extends Adapter<Map<String, Object>> {

		CityAdapter() {
			super(SearchActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: a view is inflated only when convertView is null, and its
				// text is always reset.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.citychoose_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.itemTv)).setText(StringUtil.getKeyValue(mList.get(position).get("name")));
			return convertView;
		}
	}
}
