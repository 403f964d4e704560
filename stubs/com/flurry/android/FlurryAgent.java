/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). Sessions, page views,
 * events and errors are logged; nothing is sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession(" + context + ", " + apiKey + ")");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession(" + context + ")");
	}

	public static void onPageView() {
		Log.i(TAG, "onPageView()");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent(" + eventId + ")");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent(" + eventId + ", " + parameters + ")");
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "onError(" + errorId + ", " + message + ", " + errorClass + ")");
	}
}
