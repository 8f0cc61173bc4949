/*
 * Base class for list adapters that answers count, item and id from the rows in mList, leaving row
 * views to subclasses; setList replaces the whole list and asks the attached list to redraw.
 */
package cn.selmero.mylibrary.pulltorefresh;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 数据放在 mList, 子类只写 getView
 */
public abstract class Adapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList = new ArrayList<T>();

	public Adapter(Context context) {
		mContext = context;
	}

	/** 换数据并刷新列表 */
	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setList(null) shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
