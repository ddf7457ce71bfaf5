/*
 * Keeps a stack of activities in one lazily created shared instance. Screens are pushed in, and
 * popping removes a screen and finishes it. popAllActivityExceptOne uses that to close every
 * screen whose class differs from the one given.
 */
package cn.britenor.android.library.movingdoctor.utils;

import java.util.ArrayList;
import java.util.Stack;

import android.app.Activity;

public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.push(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isChangingConfigurations()) { // a screen being re-created (e.g. turned) keeps its place
			activity.finish();
		}
	}

	public void popAllActivityExceptOne(Class cls) {
		// The loop walks a copy because popActivity removes from the stack during iteration. The
		// class match is exact, so subclasses of cls are also closed.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.getClass().equals(cls)) {
				popActivity(activity);
			}
		}
	}
}
