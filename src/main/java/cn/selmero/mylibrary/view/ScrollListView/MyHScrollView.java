/*
 * HorizontalScrollView that passes each scroll change, after its own handling, to every registered
 * listener, so other views can follow its horizontal offset.
 */
package cn.selmero.mylibrary.view.ScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动时通知监听者, 表头用它带着各行一起滚动
 */
public class MyHScrollView extends HorizontalScrollView {
	private final List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Listeners are called in the order they were added and are never removed; adding the same one
	 * twice makes it fire twice.
	 */
	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : listeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
