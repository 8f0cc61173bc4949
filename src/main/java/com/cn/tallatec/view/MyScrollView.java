/*
 * Toggle menu: each click on the trigger view flips between OPEN and CLOSE. showMenu then sets
 * every other child to VISIBLE or GONE.
 */
package com.cn.tallatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 滑出菜单: 点开关按钮时, 除按钮外的子控件(菜单内容)显示或隐藏
 */
public class MyScrollView extends LinearLayout {
	private MenuState state = MenuState.CLOSE;

	public enum MenuState {
		OPEN, CLOSE
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** trigger 打开、关闭菜单 */
	public void setScrollOnclick(final View trigger) {
		// The state starts as CLOSE, so registering the trigger first hides every child except the
		// trigger.
		showMenu(trigger);
		trigger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state = state == MenuState.OPEN ? MenuState.CLOSE : MenuState.OPEN;
				showMenu(trigger);
			}
		});
	}

	private void showMenu(View trigger) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != trigger) {
				getChildAt(i).setVisibility(state == MenuState.OPEN ? VISIBLE : GONE);
			}
		}
	}
}
