/*
 * Flows its visible children into rows like words in a line of text, with a fixed gap between
 * children and between rows. GONE children take no space. onMeasure and onLayout run the same
 * wrapping rule, one to size the layout and one to place children, so a change to one must be made
 * to the other too.
 */
package com.ixretec.company.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签布局: lays its children left to right in rows, starting a new row when the next child
 * does not fit the width.
 */
public class FixGridLayout extends ViewGroup {

	private int spacing;// 标签间距

	public FixGridLayout(Context context) {
		super(context);
		init(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// 5dp rounded to pixels, e.g. density 1.5 gives 8 px and density 2 gives 10 px.
		spacing = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width sets no limit, so all children share one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int x = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		int height = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// The x > 0 test keeps a child wider than the row from leaving an empty row before it.
			// With maxWidth 100, spacing 10 and three children 40 wide, the third would start at x
			// 100 and end at 140, so it opens row two.
			if (x > 0 && x + childWidth > maxWidth) {// 换行
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			x += childWidth;
			// Taken before the spacing is added, so no trailing gap counts toward the width.
			usedWidth = Math.max(usedWidth, x);
			x += spacing;
			rowHeight = Math.max(rowHeight, childHeight);
		}
		height += rowHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + childWidth > maxRight) {// 换行
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth + spacing;
			rowHeight = Math.max(rowHeight, childHeight);
		}
	}

}
