/*
 * Stand-in for the Urban Airship SDK's AirshipConfigOptions (com.urbanairship). The SDK reads
 * its keys from an assets file; the stand-in reads nothing and logs the call.
 */
package com.urbanairship;

import android.content.Context;
import android.util.Log;

public class AirshipConfigOptions {

	private static final String TAG = "AirshipConfigOptions";

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		Log.i(TAG, "loadDefaultOptions(" + context + ")");
		return new AirshipConfigOptions();
	}
}
