/*
 * Stand-in for the Google Analytics Android SDK v2 Log class
 * (com.google.analytics.tracking.android): it writes to the Android log under the SDK's tag.
 */
package com.google.analytics.tracking.android;

public class Log {

	private static final String TAG = "GAV2";

	public static void d(String message) {
		android.util.Log.d(TAG, message);
	}

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}
}
