/*
 * Stand-in for the Google Analytics Android SDK v2 GAServiceManager
 * (com.google.analytics.tracking.android). dispatch is logged; there are no queued hits to send.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final String TAG = "GAServiceManager";

	private static final GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void dispatch() {
		android.util.Log.i(TAG, "dispatch()");
	}
}
