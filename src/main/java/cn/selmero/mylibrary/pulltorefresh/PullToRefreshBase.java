/*
 * Vertical container that stacks a header hint, the scrollable child built by the subclass and a
 * footer hint, and turns a drag at the child's top or bottom edge into a refresh request. Both
 * touch entry points feed handlePull, which records the start point on ACTION_DOWN, fixes the
 * direction once the drag passes the touch slop, updates the hint while moving and, on a release
 * beyond mPullDistance, calls startRefresh and the listener. The refreshing state lasts until the
 * caller invokes onRefreshComplete, which also hides both hints.
 */
package cn.selmero.mylibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.R;

/**
 * 下拉刷新/上拉加载: 在顶部下拉或在底部上拉超过 PULL_DISTANCE 后松开, 调用 OnRefreshListener。
 * 提示文字显示在列表上方或下方, 不占列表的行。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, BOTH;

		/**
		 * PULL_FROM_START allows only the top pull; BOTH also allows the bottom pull.
		 */
		boolean canPullStart() {
			return this != DISABLED;
		}

		boolean canPullEnd() {
			return this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 设置"更新时间"提示 */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
		}
	}

	/**
	 * Release threshold in dp, turned into pixels once in the constructor, e.g. 60 dp at density
	 * 2.0 gives 120 px.
	 */
	private static final int PULL_DISTANCE_DP = 60;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mPullDistance;
	private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mScrollingWhileRefreshingEnabled;
	private CharSequence mLastUpdatedLabel;
	/**
	 * Set by startRefresh and cleared only by onRefreshComplete; while set no new pull starts and,
	 * unless scrolling while refreshing is enabled, every touch is consumed.
	 */
	private boolean mRefreshing;
	private boolean mHeaderShown;
	private float mDownY;
	private int mPulling; // 0 未拉动, 1 顶部下拉, -1 底部上拉

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		mHeader = newHintView(context);
		mFooter = newHintView(context);
		// createRefreshableView runs inside this constructor, before the subclass's own field
		// initialisers, so implementations must not depend on their fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 lets the child take whatever space the two wrap_content hints
		// leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 被刷新的控件 (ListView, ScrollView) */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView newHintView(Context context) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 20, 0, 20);
		hint.setVisibility(View.GONE);
		return hint;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshingEnabled = enabled;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	/** 这次刷新是不是顶部下拉触发的 */
	public boolean isHeaderShown() {
		return mHeaderShown;
	}

	/** 数据加载完成, 收起提示 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event while refreshing takes the whole gesture from the child, so it
		// cannot scroll until onRefreshComplete.
		if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
			return true;
		}
		return handlePull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
			return true;
		}
		// Claiming ACTION_DOWN while pulling is enabled keeps the later MOVE and UP events coming
		// here when no child took the touch.
		return handlePull(ev) || (ev.getAction() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED);
	}

	/** 返回 true 表示正在拉动, 事件由本控件处理 */
	private boolean handlePull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0 && !mRefreshing) {
				// The direction is decided once per gesture, e.g. with a slop of 16 px a move of
				// +20 px while the child cannot scroll up starts a top pull.
				if (dy > mTouchSlop && mMode.canPullStart() && !mRefreshableView.canScrollVertically(-1)) {
					mPulling = 1;
				} else if (-dy > mTouchSlop && mMode.canPullEnd() && !mRefreshableView.canScrollVertically(1)) {
					mPulling = -1;
				}
			}
			if (mPulling != 0) {
				// Multiplying by the direction makes the distance positive for both pulls: a
				// bottom pull with dy -130 gives 130, past a 120 px threshold, so the release text
				// shows.
				boolean release = dy * mPulling >= mPullDistance;
				showHint(mPulling == 1, release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label,
						release ? R.string.pull_to_refresh_from_bottom_release_label : R.string.pull_to_refresh_from_bottom_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulling = mPulling;
			mPulling = 0;
			if (pulling != 0) {
				// CANCEL or a release short of the threshold only hides the hint; either way
				// returning true consumes the release.
				if (ev.getAction() == MotionEvent.ACTION_UP && dy * pulling >= mPullDistance) {
					startRefresh(pulling == 1);
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return mPulling != 0;
	}

	private void showHint(boolean fromStart, int headerText, int footerText) {
		TextView hint = fromStart ? mHeader : mFooter;
		CharSequence text = getResources().getString(fromStart ? headerText : footerText);
		if (fromStart && mLastUpdatedLabel != null) {
			text = text + "\n" + mLastUpdatedLabel;
		}
		hint.setText(text);
		hint.setVisibility(View.VISIBLE);
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		mHeaderShown = fromStart;
		showHint(fromStart, R.string.pull_to_refresh_refreshing_label, R.string.pull_to_refresh_from_bottom_refreshing_label);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}
