/*
 * Base list adapter that gives every row the same layout. For each position, getView asks
 * ViewHolder for a recycled or newly inflated row, then passes it with that position's item to the
 * subclass's convert, which fills the widgets, and returns the row view. Count and items are read
 * straight from the held list on every call, so they track whatever the list holds at that moment.
 */
package com.ixretec.company.viewtool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器: one layout for every row, filled by convert.
 * Keeps the caller's list itself, not a copy, so changes to it show after notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(LayoutInflater inflater, List<T> datas, int itemLayoutId) {
		this.mInflater = inflater;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this(LayoutInflater.from(context), datas, itemLayoutId);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it moves with the item whenever rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder helper = ViewHolder.get(mInflater, convertView, parent,
				mItemLayoutId);
		convert(helper, getItem(position));
		return helper.getConvertView();
	}

	/**
	 * 填充一行
	 */
	public abstract void convert(ViewHolder helper, T item);

}
