/*
 * Sizes a ListView to the sum of its rows so it needs no scrolling of its own. Each row is built
 * from the adapter, measured at the list's content width, and added up with padding and dividers
 * into the layout params. The expandable-list pair adjusts the current height by one group's child
 * rows, so each expand call needs a matching collapse call, and the height must already hold a
 * pixel value.
 */
package com.ixretec.company.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表高度: sets a list's height to its rows, for a list inside a ScrollView.
 */
public class ScreenUtils {

	/**
	 * 按所有行的高度设置列表高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int widthSpec = getWidthSpec(listView);
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Passing null as convertView makes the adapter build a new view for each row, so
			// every row is measured on its own.
			View listItem = listAdapter.getView(i, null, listView);
			totalHeight += measureHeight(listItem, widthSpec);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getPaddingTop()
				+ listView.getPaddingBottom()
				+ listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * 展开一组: adds the rows of that group to the list's height
	 */
	public static void setExpandedListViewHeightBasedOnChildren(
			ExpandableListView listView, int groupPosition) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height += getChildrenHeight(listView, groupPosition);
		listView.setLayoutParams(params);
	}

	/**
	 * 收起一组: takes the rows of that group off the list's height
	 */
	public static void setCollapseListViewHeightBasedOnChildren(
			ExpandableListView listView, int groupPosition) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = Math.max(params.height
				- getChildrenHeight(listView, groupPosition), 0);
		listView.setLayoutParams(params);
	}

	private static int getChildrenHeight(ExpandableListView listView,
			int groupPosition) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		if (adapter == null) {
			return 0;
		}
		int widthSpec = getWidthSpec(listView);
		int height = 0;
		int count = adapter.getChildrenCount(groupPosition);
		for (int i = 0; i < count; i++) {
			View child = adapter.getChildView(groupPosition, i, i == count - 1,
					null, listView);
			// Each child adds one divider, so n children add n dividers.
			height += measureHeight(child, widthSpec)
					+ listView.getDividerHeight();
		}
		return height;
	}

	private static int getWidthSpec(ListView listView) {
		int width = listView.getWidth() - listView.getPaddingLeft()
				- listView.getPaddingRight();
		// Before the list is laid out its width is 0, so rows are measured unconstrained instead
		// of at a zero width.
		if (width > 0) {
			return View.MeasureSpec.makeMeasureSpec(width,
					View.MeasureSpec.EXACTLY);
		}
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	private static int measureHeight(View item, int widthSpec) {
		item.measure(widthSpec,
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

}
