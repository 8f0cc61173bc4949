/*
 * Pull-to-refresh wrapper whose child is a ScrollView created with the wrapper's layout attributes
 * and given the fixed id android.R.id.custom; it allows only the top pull until setMode changes
 * that.
 */
package cn.selmero.mylibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// 布局里的 id 留给外层控件
		scrollView.setId(android.R.id.custom);
		return scrollView;
	}
}
