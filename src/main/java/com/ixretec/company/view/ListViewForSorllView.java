/*
 * A ListView that reports the full height of all its rows, so it can be nested in a scrolling
 * parent; every constructor runs the empty initheaderView after the superclass setup.
 */
package com.ixretec.company.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForSorllView extends ListView
{

	private void initheaderView(Context context)
	{
	}

	public ListViewForSorllView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initheaderView(context);
	}

	@SuppressLint("NewApi")
	public ListViewForSorllView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initheaderView(context);
	}

	public ListViewForSorllView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initheaderView(context);
	}

	public ListViewForSorllView(Context context)
	{
		super(context);
		initheaderView(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Let the list take its full height so it can sit inside a ScrollView
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top two
		// bits, so the size has to fit in the remaining 30 bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
