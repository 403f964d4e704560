/*
 * Stand-in for the Millennial Media ad SDK's MMSDK (com.millennialmedia.android). Calls are
 * logged; no conversion is reported.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMSDK {

	private static final String TAG = "MMSDK";

	public static void initialize(Context context) {
		Log.i(TAG, "initialize(" + context + ")");
	}

	public static void trackConversion(Context context, String goalId) {
		Log.i(TAG, "trackConversion(" + context + ", " + goalId + ")");
	}
}
