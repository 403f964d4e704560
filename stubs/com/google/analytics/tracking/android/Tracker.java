/*
 * Stand-in for the Google Analytics Android SDK v2 Tracker (com.google.analytics.tracking.android).
 * Each hit is logged with the tracking id; nothing is sent.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	private static final String TAG = "GATracker";

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	/**
	 * The flag is only logged; in the SDK it makes the next hit start a new session.
	 */
	public void setStartSession(boolean startSession) {
		android.util.Log.i(TAG, mTrackingId + " setStartSession(" + startSession + ")");
	}

	public void sendView(String appScreen) {
		android.util.Log.i(TAG, mTrackingId + " sendView(" + appScreen + ")");
	}

	public void sendEvent(String category, String action, String label, Long value) {
		android.util.Log.i(TAG, mTrackingId + " sendEvent(" + category + ", " + action + ", " + label + ", " + value + ")");
	}

	public void sendTransaction(Transaction transaction) {
		android.util.Log.i(TAG, mTrackingId + " sendTransaction(" + transaction + ")");
	}
}
