/*
 * Slides only the content layer, via translationX between 0 and openDistance(); menuShowing holds
 * the chosen side, and drag follows one touch past the slop until settle() picks a side on
 * release.
 */
package com.jeremyfeinstein.slidingmenu.lib;

/*
 * Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written
 * for this app from its callers only. A FrameLayout holding the behind view (the menu) and, above
 * it, the content. showMenu() slides the content right, leaving the behind offset of it in view;
 * a tap on that strip or a leftward swipe on it closes the menu; a rightward swipe starting in the
 * left margin of the content opens it.
 */

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** 菜单在左边 */
	public static final int LEFT = 0;
	/** 从内容左边缘滑动打开菜单 */
	public static final int TOUCHMODE_MARGIN = 0;

	private static final int DRAG_NONE = 0;
	private static final int DRAG_MAYBE = 1;
	private static final int DRAG_ON = 2;

	private final FrameLayout behind, above;
	private final int touchSlop, margin;
	private final Paint fadePaint = new Paint();
	private boolean marginTouch;
	private int shadowWidth, behindOffset;
	private Drawable shadow;
	private float fadeDegree;
	private boolean menuShowing;
	private int drag = DRAG_NONE;
	private float downX, downY, startOffset;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				getResources().getDisplayMetrics());
		fadePaint.setColor(Color.BLACK);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置内容视图（上层） */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	/** 设置菜单视图（下层） */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/**
	 * The mode argument is ignored and the menu is always on the left, whereas the library's
	 * setMode also takes RIGHT and LEFT_RIGHT and throws on other values.
	 */
	public void setMode(int mode) {
		// 只有 LEFT：菜单总在左边
	}

	public void setTouchModeAbove(int mode) {
		// Only TOUCHMODE_MARGIN enables swipe-to-open here; any other value, including the
		// library's TOUCHMODE_FULLSCREEN, turns it off rather than opening from anywhere on the
		// content.
		marginTouch = mode == TOUCHMODE_MARGIN;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = ContextCompat.getDrawable(getContext(), resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		if (menuShowing) {
			setOffset(openDistance());
		}
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	/** 打开菜单 */
	public void showMenu() {
		menuShowing = true;
		// Moves at once, without the library's smooth scroll.
		setOffset(openDistance());
	}

	/** 关闭菜单，显示内容 */
	public void showContent() {
		menuShowing = false;
		setOffset(0);
	}

	private int openDistance() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void setOffset(float offset) {
		above.setTranslationX(offset);
		behind.setVisibility(offset > 0 || menuShowing ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (menuShowing && drag != DRAG_ON) {
			setOffset(openDistance());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = above.getLeft() + (int) above.getTranslationX();
		if (edge <= 0) {
			return;
		}
		int open = openDistance();
		if (fadeDegree > 0 && open > 0 && edge < open) {
			fadePaint.setAlpha((int) (255 * fadeDegree * (1f - (float) edge / open)));
			canvas.drawRect(0, 0, edge, getHeight(), fadePaint);
		}
		if (shadow != null && shadowWidth > 0) {
			shadow.setBounds(edge - shadowWidth, above.getTop(), edge, above.getBottom());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = above.getTranslationX();
			drag = DRAG_NONE;
			if (menuShowing) {
				if (downX >= startOffset) {
					// 菜单打开时内容上的触摸都归菜单处理
					drag = DRAG_MAYBE;
					return true;
				}
			} else if (marginTouch && downX <= margin) {
				drag = DRAG_MAYBE;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			return drag == DRAG_MAYBE && startDrag(ev) || drag == DRAG_ON;
		default:
			return drag == DRAG_ON;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有接收的按下：只有边缘或打开时的内容才继续
			return drag == DRAG_MAYBE;
		case MotionEvent.ACTION_MOVE:
			if (drag == DRAG_MAYBE) {
				startDrag(ev);
			}
			if (drag == DRAG_ON) {
				float offset = startOffset + ev.getX() - downX;
				setOffset(Math.max(0, Math.min(openDistance(), offset)));
			}
			return drag != DRAG_NONE;
		case MotionEvent.ACTION_UP:
			if (drag == DRAG_ON) {
				settle();
			} else if (drag == DRAG_MAYBE && menuShowing) {
				showContent();
			}
			drag = DRAG_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (drag == DRAG_ON) {
				settle();
			}
			drag = DRAG_NONE;
			return true;
		default:
			return drag != DRAG_NONE;
		}
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (menuShowing ? dx < 0 : dx > 0) {
			drag = DRAG_ON;
			behind.setVisibility(VISIBLE);
			downX = ev.getX();
			return true;
		}
		drag = DRAG_NONE;
		return false;
	}

	private void settle() {
		float offset = above.getTranslationX();
		int open = openDistance();
		// 打开时要拉回四分之一才关闭，关闭时要拉出四分之一才打开
		if (menuShowing ? offset >= open * 3 / 4f : offset > open / 4f) {
			showMenu();
		} else {
			showContent();
		}
	}
}
