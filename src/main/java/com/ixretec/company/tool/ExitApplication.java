package com.ixretec.company.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出管理: the open activities, so that they can all be closed at once.
 */
public class ExitApplication {

	private static ExitApplication instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 移除Activity
	 */
	public void removeActvity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有Activity. Works on a copy, because finish() may call removeActvity; the process
	 * is left running.
	 */
	public void exit() {
		List<Activity> copy = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

}
