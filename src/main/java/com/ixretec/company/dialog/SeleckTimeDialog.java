/*
 * Builds a dialog with two wheels fed by NumericAdapter, 24 items for hours and 60 for minutes, so
 * each wheel index is itself the hour or the minute. Tapping an item scrolls its wheel there. One
 * shared scroll listener counts the moving wheels and disables the sure button while any of them
 * moves. On sure the current indices are formatted to two digits and passed to the listener, if
 * one is set, and the dialog closes; cancel only closes it. setTime and setTitle act on views
 * built in the constructor, so they work any time after construction.
 */
package com.ixretec.company.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixretec.company.R;
import com.ixretec.company.view.WheelView;
import com.ixretec.company.viewtool.OnWheelClickedListener;
import com.ixretec.company.viewtool.OnWheelScrollListener;
import com.ixretec.company.viewtool.WheelViewAdapter;

/**
 * @Title: 选择时间
 * @Package com.ixretec.company.dialog
 * @Description: 时 (00-23) 和 分 (00-59) 两个滚轮，确定时把两位数的时和分交给OnBirthListener
 */
public class SeleckTimeDialog extends Dialog implements View.OnClickListener {

	private TextView titleText;
	private TextView sureText;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private OnBirthListener onBirthListener;
	/** 正在滚动的滚轮数 */
	private int scrollingCount = 0;

	public SeleckTimeDialog(Context context) {
		super(context);
		// The dialog shows its own title row, so the window's title bar is dropped; setTitle
		// writes into that row.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_seleck_time);
		titleText = (TextView) findViewById(R.id.id_dst_title);
		sureText = (TextView) findViewById(R.id.id_dst_sure);
		hourWheel = (WheelView) findViewById(R.id.id_dst_hour);
		minuteWheel = (WheelView) findViewById(R.id.id_dst_minute);
		// Index equals value: item 7 on the hour wheel shows "07" and is handed back as "07".
		hourWheel.setViewAdapter(new NumericAdapter(context, 24));
		minuteWheel.setViewAdapter(new NumericAdapter(context, 60));
		OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Scrolls the tapped wheel to that item with animation.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		// 确定 waits until both wheels have stopped, so the time handed back is the one shown.
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// Both wheels share this counter: while both scroll it is 2, and it must fall back
				// to 0 before sure is enabled again.
				scrollingCount++;
				sureText.setEnabled(false);
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrollingCount--;
				sureText.setEnabled(scrollingCount == 0);
			}
		};
		hourWheel.addClickingListener(clickedListener);
		minuteWheel.addClickingListener(clickedListener);
		hourWheel.addScrollingListener(scrollListener);
		minuteWheel.addScrollingListener(scrollListener);
		sureText.setOnClickListener(this);
		findViewById(R.id.id_dst_cancel).setOnClickListener(this);
	}

	/**
	 * 设置时间
	 */
	public void setTime(int hour, int minute) {
		// The values are used directly as wheel indices with no range check; setTime(9, 30) shows
		// 09 and 30.
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_dst_sure:
			// Without a listener, sure still closes the dialog.
			if (onBirthListener != null) {
				onBirthListener.onClick(String.format("%02d", hourWheel.getCurrentItem()),
						String.format("%02d", minuteWheel.getCurrentItem()));
			}
			dismiss();
			break;
		case R.id.id_dst_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * 确定时回调，参数是两位数的时和分
	 */
	public interface OnBirthListener {
		void onClick(String hour, String minute);
	}

	/**
	 * 00 到 count-1 的两位数
	 */
	private static class NumericAdapter implements WheelViewAdapter {
		private Context context;
		private int count;

		NumericAdapter(Context context, int count) {
			this.context = context;
			this.count = count;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView view = (TextView) getEmptyItem(cachedView, parent);
			view.setText(String.format("%02d", index));
			return view;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			// A reused view is emptied and returned; getItem then writes its number into it.
			if (cachedView != null) {
				((TextView) cachedView).setText("");
				return cachedView;
			}
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(20);
			view.setTextColor(Color.BLACK);
			return view;
		}

		// The numbers never change, so there is nothing to tell an observer.
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
