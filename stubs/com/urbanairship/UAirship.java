/*
 * Stand-in for the Urban Airship SDK's UAirship (com.urbanairship). takeOff is logged; no push
 * service is started.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

import com.urbanairship.analytics.Analytics;

public class UAirship {

	private static final String TAG = "UAirship";

	private static final UAirship sShared = new UAirship();

	private final Analytics mAnalytics = new Analytics();

	public static UAirship shared() {
		return sShared;
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		Log.i(TAG, "takeOff(" + application + ", " + options + ")");
	}

	public Analytics getAnalytics() {
		return mAnalytics;
	}
}
