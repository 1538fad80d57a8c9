/*
 * Tints the status bar area by laying a plain view over the top of the window. The constructor
 * adds it, hidden, to the decor view, and the two setters switch it on and set its colour.
 */
package com.ixretec.company.tool;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色: a view of the status bar's height at the top of the window's decor view,
 * filled with the tint colour.
 */
public class SystemBarTintManager {

	private final View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity
						.getResources()));
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);
	}

	private static int getStatusBarHeight(Resources resources) {
		// Looks up the platform's status_bar_height dimension by name. getIdentifier gives 0 when
		// it is absent, and the tint view then gets height 0.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 显示或隐藏状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * 状态栏颜色
	 */
	public void setStatusBarTintColor(int color) {
		statusBarTintView.setBackgroundColor(color);
	}

}
