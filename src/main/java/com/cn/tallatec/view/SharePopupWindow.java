/*
 * Share popup whose three target views are exposed by getters, so the caller attaches their click
 * listeners.
 */
package com.cn.tallatec.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cn.tallatec.activity.R;

/**
 * 分享弹出框: 微信、朋友圈、QQ
 */
public class SharePopupWindow extends PopupWindow {
	private final View view_weixin, view_circle, view_qq;

	public SharePopupWindow(Activity activity) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_share, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Looked up once here; the getters return these same views each time.
		view_weixin = getContentView().findViewById(R.id.iv_weixin);
		view_circle = getContentView().findViewById(R.id.iv_circle);
		view_qq = getContentView().findViewById(R.id.iv_qq);
		// The transparent background makes the outside-touch setting dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/**
	 * Shows at an absolute position relative to parent, using showAtLocation's gravity and
	 * offsets.
	 */
	public void show(View parent, int gravity, int x, int y) {
		showAtLocation(parent, gravity, x, y);
	}

	public View getView_weixin() {
		return view_weixin;
	}

	public View getView_circle() {
		return view_circle;
	}

	public View getView_qq() {
		return view_qq;
	}
}
