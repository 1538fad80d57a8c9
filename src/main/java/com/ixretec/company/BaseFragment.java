/*
 * Builds a list screen whose layout and list view are created once and reused whenever the
 * fragment view is recreated, and binds the list to an adapter that the subclass supplies. In
 * onCreateView the ids are set first, then the layout is inflated, then initView runs, then
 * initListView. The list data lives in the shared list field. setBaseList and initListView either
 * create the adapter or refresh the one that already exists.
 */
package com.ixretec.company;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixretec.company.viewtool.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment<T> extends Fragment {
	public int listviewid;
	public int layoutid;
	private ListView listView;
	private View rootView;
	public List<T> list = new ArrayList<T>();// 列表数据
	private CommonAdapter<T> adapter;
	public LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The subclass must assign layoutid and listviewid here, because the inflate call below
		// reads them.
		setOnCreateViewId();
		// rootView outlives view recreation, so inflation and the list view lookup happen only the
		// first time.
		if (rootView == null) {
			rootView = inflater.inflate(layoutid, container, false);
			listView = (ListView) rootView.findViewById(listviewid);
		}
		// A reused root may still be attached to its previous container, and Android rejects
		// adding a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initView(rootView, listView);
		initListView();
		return rootView;
	}

	public abstract void initView(View view, ListView listview);

	public abstract CommonAdapter<T> setNewAdapter(LayoutInflater inflater,
			List<T> list);

	public abstract void setOnCreateViewId();

	/**
	 * 设置列表。
	 * 
	 * @param list
	 */
	public void setBaseList(List<T> list) {
		this.list = list;
		// An adapter made earlier holds the old list, so it is made anew on this one.
		if (adapter != null) {
			adapter = setNewAdapter(inflater, list);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 清楚列表中所有数据。
	 */
	public void clearBaseList() {
		list.clear();
	}

	/**
	 * 获取列表。
	 * 
	 * @return
	 */
	public List<T> getBaseList() {
		return list;
	}

	/**
	 * 更新列表视图。
	 */
	public void initListView() {
		// No adapter is made while the list is empty. For example, a first call with 0 items binds
		// nothing, and a later call with 3 items creates and sets the adapter.
		if (list.size() > 0 ) {
			if (adapter == null) {
				adapter = setNewAdapter(inflater, list);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
