package com.garlatro.ztdr.platform.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用自身的界面栈
 */
public class ActivityManager {

	private final Stack<Activity> activityStack = new Stack<Activity>();

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
