/*
 * Stand-in for the Urban Airship SDK's Analytics (com.urbanairship.analytics). Each activity
 * start and stop is logged; nothing is sent.
 */
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

	private static final String TAG = "UAAnalytics";

	public void activityStarted(Activity activity) {
		Log.i(TAG, "activityStarted(" + activity.getClass().getSimpleName() + ")");
	}

	public void activityStopped(Activity activity) {
		Log.i(TAG, "activityStopped(" + activity.getClass().getSimpleName() + ")");
	}
}
