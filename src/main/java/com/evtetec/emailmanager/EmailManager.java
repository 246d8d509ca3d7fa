/*
 * Holds the activity passed to init in one static field that every caller shares.
 */
package com.evtetec.emailmanager;

import android.app.Activity;

public class EmailManager {
	private static Activity mActivity = null;

	public static void init(Activity activity) {
		mActivity = activity;
	}
}
