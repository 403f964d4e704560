/*
 * Stand-in for the Millennial Media ad SDK's MMRequest (com.millennialmedia.android). The user
 * location is logged; no ad is requested.
 */
package com.millennialmedia.android;

import android.location.Location;
import android.util.Log;

public class MMRequest {

	private static final String TAG = "MMRequest";

	public static void setUserLocation(Location location) {
		Log.i(TAG, "setUserLocation(" + location + ")");
	}
}
