/*
 * Pull-to-refresh wrapper whose child is a ListView created with the wrapper's own layout
 * attributes and then given the fixed id android.R.id.list.
 */
package cn.selmero.mylibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// 布局里的 id 留给外层控件
		listView.setId(android.R.id.list);
		return listView;
	}
}
