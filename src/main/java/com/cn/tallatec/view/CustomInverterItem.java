/*
 * Vertical stack of small grey TextViews showing a list of strings, one per line.
 */
package com.cn.tallatec.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 逆变器参数: 一行一个值, 竖着排
 */
public class CustomInverterItem extends LinearLayout {

	public CustomInverterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Reuses existing children and adds a TextView only when the list is longer than the child
	 * count. Children past values.size() keep their old text. Every child must be a TextView for
	 * the cast to work.
	 */
	public void setTextViewListValue(List<String> values) {
		for (int i = 0; i < values.size(); i++) {
			if (i >= getChildCount()) {
				TextView text = new TextView(getContext());
				text.setTextSize(12);
				text.setTextColor(Color.parseColor("#666666"));
				addView(text);
			}
			((TextView) getChildAt(i)).setText(values.get(i));
		}
	}
}
