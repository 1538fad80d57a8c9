package com.ixretec.company.viewtool;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            the old view for reusage. May be NULL if the old view is null.
	 *            In this case use {@link android.view.LayoutInflater}.
	 * @param parent
	 *            the wheel containter that will be a parent for a item view
	 * @return wheel item view
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Get empty view.
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer
	 * 
	 * @param observer
	 *            the object that gets notifications
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer
	 * 
	 * @param observer
	 *            the object to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
