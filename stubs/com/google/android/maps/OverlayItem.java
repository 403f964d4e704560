/*
 * Stand-in for the Google Maps add-on v1 OverlayItem (com.google.android.maps): one marker with
 * its position, title and snippet.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	@Override
	public String toString() {
		return mPoint + " \"" + mTitle + "\" \"" + mSnippet + "\"";
	}
}
