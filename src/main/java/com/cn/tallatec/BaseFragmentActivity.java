/*
 * The FragmentActivity counterpart of BaseActivity: onCreate creates the Base helper, sets
 * layoutId() as the content view, binds the optional title bar buttons and title, makes ib_left
 * finish the activity, and then calls initView() so subclasses see everything set up. finish()
 * applies the left_in/right_out transition.
 */
package com.cn.tallatec;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.tallatec.activity.R;
import com.cn.tallatec.view.OnClickAvoidForceListener;

/**
 * 所有FragmentActivity 的父类 统一管理
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	protected ImageButton ib_left;
	protected ImageButton ib_right;
	protected TextView title;
	protected Base base;

	/**
	 * 根据不同的程序设置不同的 layout
	 * 
	 * @return
	 */
	
	public abstract int layoutId();

	// 初始化控件
	public abstract void initView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps a Base already assigned before onCreate.
		if (base == null) {
			base = new Base(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		try {
			ib_left = (ImageButton) findViewById(R.id.ib_left);
			ib_right = (ImageButton) findViewById(R.id.ib_right);
			title = (TextView) findViewById(R.id.tv_title);
			// A layout without ib_left throws here and the exception is caught, so ib_left,
			// ib_right or title can be null in subclasses.
			ib_left.setOnClickListener(listener);

		} catch (Exception e) {
			// 如果布局中没有 left right imagebutton 捕获异常
		}

		// Called after the layout and title bar views are ready.
		initView();
	}

	@Override
	public void finish() {
		super.finish();
		// Sets the exit animation for this finish.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * 点击事件监听, 在onClickAvoidForce中根据控件id来区分
	 */
	private View.OnClickListener listener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View v) {
			// Only the left button has an action.
			switch (v.getId()) {
			case R.id.ib_left:
				BaseFragmentActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

}
