/*
 * Stand-in for the Google Maps add-on v1 MapActivity (com.google.android.maps). It is a plain
 * Activity: nothing is rendered and no map service is contacted.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/**
	 * As in the add-on, every map screen must say whether it shows a route.
	 */
	protected abstract boolean isRouteDisplayed();
}
