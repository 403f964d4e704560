/*
 * Stand-in for the Apsalar analytics SDK (com.apsalar.sdk.Apsalar). Sessions and events are
 * logged; nothing is sent.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

public class Apsalar {

	private static final String TAG = "Apsalar";

	public static void setFBAppId(String appId) {
		Log.i(TAG, "setFBAppId(" + appId + ")");
	}

	/**
	 * The secret is neither used nor logged; the SDK needs it with the key to open a session.
	 */
	public static void startSession(Context context, String apiKey, String secret) {
		Log.i(TAG, "startSession(" + context + ", " + apiKey + ")");
	}

	public static void endSession() {
		Log.i(TAG, "endSession()");
	}

	public static void event(String name) {
		Log.i(TAG, "event(" + name + ")");
	}

	/**
	 * After the name, the arguments alternate between key and value.
	 */
	public static void event(String name, Object... keyValuePairs) {
		Log.i(TAG, "event(" + name + ", " + Arrays.toString(keyValuePairs) + ")");
	}

	public static void eventJSON(String name, JSONObject attributes) {
		Log.i(TAG, "eventJSON(" + name + ", " + attributes + ")");
	}
}
