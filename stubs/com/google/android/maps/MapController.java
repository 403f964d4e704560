/*
 * Stand-in for the Google Maps add-on v1 MapController (com.google.android.maps). It moves no
 * map; each call is logged.
 */
package com.google.android.maps;

import android.util.Log;

public class MapController {

	private static final String TAG = "MapController";

	/**
	 * Returns the zoom level it was given, as the add-on returns the level that was set.
	 */
	public int setZoom(int zoomLevel) {
		Log.i(TAG, "setZoom(" + zoomLevel + ")");
		// No clamping here: the add-on keeps the level within its supported range and returns that
		// level.
		return zoomLevel;
	}

	public void setCenter(GeoPoint point) {
		Log.i(TAG, "setCenter(" + point + ")");
	}

	public void animateTo(GeoPoint point) {
		Log.i(TAG, "animateTo(" + point + ")");
	}
}
