/*
 * Stand-in for the Google Maps add-on v1 MapView (com.google.android.maps). A plain view that
 * draws no map: it keeps its controller and overlay list and logs the calls made on it.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final String TAG = "MapView";

	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		// Checks neither the context nor an apiKey; the add-on needs a MapActivity and an apiKey
		// attribute.
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		Log.i(TAG, "setBuiltInZoomControls(" + on + ")");
	}

	/**
	 * The same controller for the whole life of the view.
	 */
	public MapController getController() {
		return mController;
	}

	/**
	 * The live list: overlays added to it stay on this view.
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}
}
