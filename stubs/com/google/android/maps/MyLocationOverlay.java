/*
 * Stand-in for the Google Maps add-on v1 MyLocationOverlay (com.google.android.maps). It asks
 * for no location and reads no compass: it keeps the enabled flags and logs the calls, and it
 * never has a fix.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.Log;

public class MyLocationOverlay extends Overlay {

	private static final String TAG = "MyLocationOverlay";

	private boolean mMyLocationEnabled;
	private boolean mCompassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		Log.i(TAG, "MyLocationOverlay(" + context + ")");
	}

	public boolean enableMyLocation() {
		mMyLocationEnabled = true;
		Log.i(TAG, "enableMyLocation()");
		// Always true, as enableCompass is; the add-on answers whether a location provider or the
		// compass could be enabled.
		return mMyLocationEnabled;
	}

	public void disableMyLocation() {
		mMyLocationEnabled = false;
		Log.i(TAG, "disableMyLocation()");
	}

	public boolean enableCompass() {
		mCompassEnabled = true;
		Log.i(TAG, "enableCompass()");
		return mCompassEnabled;
	}

	public void disableCompass() {
		mCompassEnabled = false;
		Log.i(TAG, "disableCompass()");
	}

	/**
	 * No fix ever arrives in the stand-in, so this is null, as the add-on answers before its
	 * first fix.
	 */
	public GeoPoint getMyLocation() {
		return null;
	}
}
