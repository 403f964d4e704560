/*
 * Stand-in for the Facebook Android SDK 3.x Settings class (com.facebook), only its mobile app
 * install ads call. The call is logged; no install is published.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {

	private static final String TAG = "FacebookSettings";

	/**
	 * Logs on the caller's thread; the SDK publishes on a background thread.
	 */
	public static void publishInstallAsync(Context context, String applicationId) {
		Log.i(TAG, "publishInstallAsync(" + context + ", " + applicationId + ")");
	}
}
