/*
 * Stand-in for the TestFlight SDK (com.testflightapp.lib.TestFlight). takeOff is logged; no
 * session is reported.
 */
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {

	private static final String TAG = "TestFlight";

	public static void takeOff(Application application, String appToken) {
		Log.i(TAG, "takeOff(" + application + ", " + appToken + ")");
	}
}
