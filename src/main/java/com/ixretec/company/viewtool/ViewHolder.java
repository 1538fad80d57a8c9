/*
 * Caches the widgets of one inflated row, so that binding the row again skips findViewById. get
 * inflates a new row only when no view is offered for reuse; otherwise it takes the holder back
 * from the reused view's tag. getView looks each id up once and keeps the result in a SparseArray
 * keyed by that id. The setters return the holder, so several widgets of one row can be filled in
 * a single chained expression.
 */
package com.ixretec.company.viewtool;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 一行的控件缓存: the row view is inflated once and keeps this holder as its tag.
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private final View mConvertView;

	private ViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = inflater.inflate(layoutId, parent, false);
		// get finds this holder again through the tag, so any convertView handed to get must be a
		// row this class inflated.
		mConvertView.setTag(this);
	}

	/**
	 * 取得或复用一行
	 */
	public static ViewHolder get(LayoutInflater inflater, View convertView,
			ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(inflater, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 为TextView设置字符串
	 */
	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 为ImageView设置图片
	 */
	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

}
