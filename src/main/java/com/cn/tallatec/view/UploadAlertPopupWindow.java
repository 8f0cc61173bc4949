/*
 * Popup form for handling information. It prefills the handler with DE's user name and stamps the
 * current time each time it is shown. The confirm button dismisses the popup and then passes the
 * handler, time and content to OnClickOKListener.
 */
package com.cn.tallatec.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.tallatec.activity.R;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.utils.DateUtil;

/**
 * 填写处理信息的弹出框: 处理人(默认登录用户)、处理时间(打开时的时间)、处理内容, 确定后交给 OnClickOKListener
 */
public class UploadAlertPopupWindow extends PopupWindow {
	private final EditText ev_dealUser, et_content;
	private final TextView tv_time;

	/**
	 * dealTime uses the yyyy-MM-dd HH:mm format from DateUtil.formatDateTime.
	 */
	public interface OnClickOKListener {
		void click(String dealUser, String dealTime, String dealContent);
	}

	public UploadAlertPopupWindow(Activity activity, String title, final OnClickOKListener listener) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_upload_alertinfo, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		((TextView) view.findViewById(R.id.tv_pop_title)).setText(title);
		ev_dealUser = (EditText) view.findViewById(R.id.ev_dealUser);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		et_content = (EditText) view.findViewById(R.id.et_content);
		// Filled once at construction. Edits the user makes stay in place across later shows.
		ev_dealUser.setText(DE.getUserName(activity));
		view.findViewById(R.id.tv_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the listener runs, so the listener may show another popup.
				dismiss();
				// The user name and content are trimmed; the time is passed exactly as displayed.
				listener.click(ev_dealUser.getText().toString().trim(), tv_time.getText().toString(),
						et_content.getText().toString().trim());
			}
		});
		// Cancel only closes the popup; the listener is not called.
		view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void show(View parent, int gravity, int x, int y) {
		// The time is taken at each show, so reopening the popup updates it to the moment it
		// opens.
		tv_time.setText(DateUtil.formatDateTime(System.currentTimeMillis()));
		showAtLocation(parent, gravity, x, y);
	}
}
