/*
 * Stand-in for the Google Maps add-on v1 ItemizedOverlay (com.google.android.maps). It draws
 * nothing: populate() reads the items through size() and createItem(int), as the add-on does,
 * and logs them.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private static final String TAG = "ItemizedOverlay";

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so that the bottom centre of the marker sits on the point, as the add-on
	 * does.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			mItems.add(createItem(i));
		}
		Log.i(TAG, "populate() " + mItems + " marker " + mDefaultMarker);
	}
}
