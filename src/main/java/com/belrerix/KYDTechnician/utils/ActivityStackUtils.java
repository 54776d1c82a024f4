/*
 * Keeps a process-wide stack of activities behind a lazily created singleton, so screens can be
 * finished one at a time or all together, newest first.
 */
package com.belrerix.KYDTechnician.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 自定义的方式管理activity
 */
public class ActivityStackUtils {
	private static ActivityStackUtils instance;
	private Stack<Activity> stack;

	private ActivityStackUtils() {
	}

	public static ActivityStackUtils getInstance() {
		if (instance == null)
			instance = new ActivityStackUtils();
		return instance;
	}

	public void push(Activity actvity) {
		if (stack == null)
			stack = new Stack<Activity>();
		stack.add(actvity);
	}

	/**
	 * Finishes and removes the given activity, and does nothing for null, for an empty stack or
	 * before any push.
	 */
	public void pop(Activity activity) {
		if (stack != null && stack.size() > 0 && activity != null) {
			activity.finish();
			stack.remove(activity);
		}
	}

	public Activity getLastActivity() {
		// Requires a prior push: this throws NullPointerException if the stack was never created,
		// and NoSuchElementException if it is empty.
		return stack.lastElement();
	}

	// 结束所有的Activity
	public void finishAllActivity() {
		if (stack != null) {
			while (stack.size() > 0) {
				Activity activity = getLastActivity();
				// pop ignores null, so a null entry would never leave the stack; breaking here
				// ends the loop.
				if (activity == null)
					break;
				pop(activity);
			}
		}
	}

	public void exitApp() {
		// 应用程序结束前 要干的事情
		finishAllActivity();
	}

}
