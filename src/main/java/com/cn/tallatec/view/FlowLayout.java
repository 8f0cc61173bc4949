/*
 * Flow layout that places children left to right and wraps to a new row when the next one would
 * pass the right padding. onMeasure and onLayout share layoutChildren: the first call only sums
 * the height, and the second also positions the children.
 */
package com.cn.tallatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: 子控件从左到右排, 一行放不下就换行
 */
public class FlowLayout extends ViewGroup {
	private final int spacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp converted to pixels, used as both the horizontal and the vertical gap.
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = layoutChildren(width, false);
		// resolveSize keeps the computed height under wrap_content but gives way to an exact or
		// smaller limit.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(r - l, true);
	}

	/** 逐个排放子控件, 返回需要的高度 */
	private int layoutChildren(int width, boolean place) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// A child that starts a row never wraps, so a child wider than the row sits alone on
			// its own row. For example, with width 300, spacing 16 and 100-wide children, children
			// go at x 0 and 116, and the third (232+100 > 300) moves to the next row.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (place) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// Total height is the last row's top plus its tallest child plus the bottom padding.
		return y + rowHeight + getPaddingBottom();
	}
}
