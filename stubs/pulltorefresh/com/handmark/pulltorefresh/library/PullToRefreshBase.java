package com.handmark.pulltorefresh.library;

/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * written for this app from its callers only. A vertical LinearLayout: a header line, the
 * refreshable view and a footer line, all built in code.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可以拉动的方向 */
	public static enum Mode {
		/**
		 * This stub has only BOTH, while the library's Mode also offers other pull modes such as
		 * pulling from one end only or disabled. Since startPull accepts only BOTH and mode starts
		 * null here, no pull begins until setMode(Mode.BOTH) is called.
		 */
		BOTH
	}

	/** 下拉或上拉松手后回调 */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final T refreshableView;
	private final TextView header, footer;
	private final int touchSlop, threshold;
	private Mode mode;
	private OnRefreshListener<T> onRefreshListener;
	private boolean headerShown, footerShown;
	private int pull = PULL_NONE;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		// In this stub, attrs reach only LinearLayout. The library also reads its own
		// pull-to-refresh attributes, such as the mode, from them.
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = dp(60);
		header = newLine(context, "下拉刷新");
		footer = newLine(context, "正在加载…");
		refreshableView = createRefreshableView(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 子类创建被刷新的视图 */
	protected abstract T createRefreshableView(Context context);

	/** 被刷新的视图是否已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 被刷新的视图是否已到底部 */
	protected abstract boolean isReadyForPullEnd();

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private TextView newLine(Context context, String text) {
		TextView line = new TextView(context);
		line.setText(text);
		line.setGravity(Gravity.CENTER);
		line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		line.setPadding(0, dp(12), 0, dp(12));
		line.setVisibility(GONE);
		return line;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public boolean isHeaderShown() {
		return headerShown;
	}

	public boolean isFooterShown() {
		return footerShown;
	}

	/**
	 * 显示头部"正在刷新…"。不回调 onRefresh：调用方在 onRefresh 里发请求前自己调用它。
	 * 已在刷新（下拉或上拉）时不变。
	 */
	public void setRefreshing() {
		if (headerShown || footerShown) {
			return;
		}
		showHeader();
	}

	/** 刷新结束，隐藏头部和底部 */
	public void onRefreshComplete() {
		headerShown = false;
		footerShown = false;
		header.setText("下拉刷新");
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private void showHeader() {
		headerShown = true;
		header.setText("正在刷新…");
		header.setVisibility(VISIBLE);
	}

	private void showFooter() {
		footerShown = true;
		footer.setVisibility(VISIBLE);
	}

	private boolean startPull(float dy) {
		if (mode != Mode.BOTH || headerShown || footerShown) {
			return false;
		}
		if (dy > touchSlop && isReadyForPullStart()) {
			pull = PULL_DOWN;
			header.setText("下拉刷新");
			header.setVisibility(VISIBLE);
			return true;
		}
		if (dy < -touchSlop && isReadyForPullEnd()) {
			pull = PULL_UP;
			return true;
		}
		return false;
	}

	private void endPull(float dy) {
		if (pull == PULL_DOWN) {
			if (dy >= threshold) {
				showHeader();
				callRefresh();
			} else {
				header.setVisibility(GONE);
			}
		} else if (pull == PULL_UP && -dy >= threshold) {
			showFooter();
			callRefresh();
		}
		pull = PULL_NONE;
	}

	private void cancelPull() {
		if (pull == PULL_DOWN) {
			header.setVisibility(GONE);
		}
		pull = PULL_NONE;
	}

	private void callRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	/**
	 * 拉动在这里判断而不在 onInterceptTouchEvent：被刷新的视图按下时可能禁止父视图拦截（例如仍在惯性滚动）。
	 * 拉动开始后被刷新的视图收到 CANCEL，之后的事件都归拉动。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = PULL_NONE;
			super.dispatchTouchEvent(ev);
			// 子视图不接收按下时也要收到后面的移动
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pull == PULL_NONE && startPull(ev.getY() - downY)) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (pull != PULL_NONE) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pull != PULL_NONE) {
				endPull(ev.getY() - downY);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pull != PULL_NONE) {
				cancelPull();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
