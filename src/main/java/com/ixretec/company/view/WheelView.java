/*
 * Keeps the wheel's position as currentItem plus a pixel offset from the middle row. Drags from
 * the GestureDetector and each frame of a Scroller-driven fling or snap all go through doScroll,
 * which folds whole rows of offset into currentItem and stops at the first and last item. After a
 * drag or fling, snap scrolls the leftover offset back to 0, and only then does stopScrolling
 * report the end. onDraw asks the adapter for views each frame, reusing them per row slot.
 */
package com.ixretec.company.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixretec.company.viewtool.OnWheelClickedListener;
import com.ixretec.company.viewtool.OnWheelScrollListener;
import com.ixretec.company.viewtool.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件
 * <p>
 * Shows VISIBLE_ITEMS rows of the adapter's items with the current item in the highlighted middle
 * row. A vertical drag or fling scrolls it and it always comes to rest on an item. A tap on a row
 * is reported to the OnWheelClickedListeners with that row's index; the start and end of every
 * scroll go to the OnWheelScrollListeners.
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 行高 (dp) */
	private static final int ITEM_HEIGHT_DP = 40;
	/** 回弹时间 (ms) */
	private static final int SNAP_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/** 当前项偏离中间行的像素，正数表示向后面的项滚动 */
	private int offset = 0;
	/**
	 * Height of one row in pixels, the view's height divided by VISIBLE_ITEMS. It is 0 until the
	 * first size change, which drawing, touch and animated moves check for.
	 */
	private int itemHeight;
	private boolean isScrolling;
	/**
	 * The last Scroller y already applied. It is reset to 0 before each fling or startScroll,
	 * which begin at 0, so each frame applies only the new distance.
	 */
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector detector;
	private final Paint highlightPaint = new Paint();
	/** 交给适配器的父容器 */
	private final LinearLayout itemsLayout;
	/** 每个可见位置复用的视图 */
	private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
	/**
	 * Kept apart from itemViews so a slot gets back the same kind of view it built. Both hold 7
	 * slots, one row beyond each edge of the 5 visible rows, so partly scrolled rows are drawn.
	 */
	private final View[] emptyViews = new View[VISIBLE_ITEMS + 2];

	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, gestureListener);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		highlightPaint.setColor(0x40F5A623);
	}

	/**
	 * 设置适配器
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	/**
	 * 当前项
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接跳到某一项，超出范围的值取最近的一项
	 */
	public void setCurrentItem(int index) {
		stopScrolling();
		currentItem = clamp(index);
		offset = 0;
		invalidate();
	}

	/**
	 * 滚到某一项；animated为false时直接跳过去
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (!animated || itemHeight == 0) {
			setCurrentItem(index);
			return;
		}
		scroller.forceFinished(true);
		startScrolling();
		lastScrollY = 0;
		// The distance still to go, e.g. at item 2 with offset 10 and row height 80, going to item
		// 5 scrolls 3 × 80 − 10 = 230 px.
		scroller.startScroll(0, 0, 0, (clamp(index) - currentItem) * itemHeight - offset, SNAP_DURATION);
		postOnAnimation(animation);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int clamp(int index) {
		int count = getItemsCount();
		if (index > count - 1) {
			index = count - 1;
		}
		return index < 0 ? 0 : index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = h / VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		// Top of the middle row, e.g. height 400 and row height 80 give 160.
		int centerTop = (getHeight() - itemHeight) / 2;
		// 选中行
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, highlightPaint);
		int half = VISIBLE_ITEMS / 2 + 1;
		int count = getItemsCount();
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			int slot = i + half;
			View view;
			if (index >= 0 && index < count) {
				view = viewAdapter.getItem(index, itemViews[slot], itemsLayout);
				itemViews[slot] = view;
			} else {
				view = viewAdapter.getEmptyItem(emptyViews[slot], itemsLayout);
				emptyViews[slot] = view;
			}
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + i * itemHeight - offset);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
			return true;
		}
		detector.onTouchEvent(event);
		int action = event.getActionMasked();
		// 手指抬起且没有惯性滚动时回到最近的一项
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& isScrolling && scroller.isFinished()) {
			// A running fling is left alone here; the animation snaps when it ends.
			snap();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching stops a running fling or snap where it is. isScrolling stays true, so the
			// finger's release still snaps.
			if (isScrolling) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			int max = getItemsCount() * itemHeight;
			// Velocity is negated so an upward fling, which has negative velocity, moves toward
			// later items. The reach is at most the whole list either way.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
			postOnAnimation(animation);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (isScrolling) {
				return true;
			}
			int centerTop = (getHeight() - itemHeight) / 2;
			// floor is used instead of a cast, which rounds toward zero. A tap 60 px above the
			// middle row with row height 80 gives −0.75, so row −1, the item above.
			int row = (int) Math.floor((e.getY() - centerTop + offset) / itemHeight);
			int index = currentItem + row;
			if (index >= 0 && index < getItemsCount()) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(WheelView.this, index);
				}
			}
			return true;
		}
	};

	/**
	 * 惯性滚动和回弹的每一帧
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int dy = y - lastScrollY;
			lastScrollY = y;
			if (dy != 0 && doScroll(dy)) {
				// 到了第一项或最后一项
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (offset != 0) {
				snap();
			} else {
				stopScrolling();
			}
		}
	};

	/**
	 * 按像素滚动，返回是否已到尽头
	 */
	private boolean doScroll(int dy) {
		int count = getItemsCount();
		offset += dy;
		// Rounds to the nearest row, e.g. with row height 80 and item 3, offset 30 plus dy 20
		// makes 50, and round(0.625) = 1, so item 4 with offset 50 − 80 = −30.
		int item = clamp(currentItem + Math.round((float) offset / itemHeight));
		offset -= (item - currentItem) * itemHeight;
		boolean atEnd = false;
		// Past the first or last item the extra offset is dropped, so the wheel cannot be pulled
		// beyond its ends.
		if ((item == 0 && offset < 0) || (item == count - 1 && offset > 0)) {
			offset = 0;
			atEnd = true;
		}
		currentItem = item;
		invalidate();
		return atEnd;
	}

	/**
	 * 回到最近的一项
	 */
	private void snap() {
		if (offset == 0) {
			stopScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, -offset, SNAP_DURATION);
		postOnAnimation(animation);
	}

	private void startScrolling() {
		// The flag makes each start and finish reach the listeners once per scroll, however many
		// drags or frames happen in between.
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(animation);
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
