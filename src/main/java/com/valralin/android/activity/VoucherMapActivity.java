package com.valralin.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.common.base.Preconditions;
import com.valralin.android.client.my.R;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map activity that shows location of voucher on map.
 * 
 * Expects a {@link #EXTRA_LATITUDE} and {@link #EXTRA_LONGITUDE} extra.
 */
public class VoucherMapActivity extends MapActivity {

	private static final int GOOGLE_MAPS_DEFAULT_ZOOM = 16;
	public static final String EXTRA_LATITUDE = "latitude";
	public static final String EXTRA_LONGITUDE = "longitude";
	private MapController mapController;
	private MyLocationOverlay myLocationOverlay;

	private double latitude;
	private double longitude;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.voucher_map_activity);

		Intent intent = getIntent();
		// Both coordinates are required, so the zero defaults below are never used.
		Preconditions.checkArgument(intent.hasExtra(EXTRA_LATITUDE)
				&& intent.hasExtra(EXTRA_LONGITUDE));
		latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
		longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		// GeoPoint takes microdegrees, truncated toward zero: 52.5 becomes 52500000.
		GeoPoint shopLocation = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));

		// Configure the map display options and show it on the UI
		mapController = mapView.getController();
		mapController.setZoom(GOOGLE_MAPS_DEFAULT_ZOOM);
		mapController.setCenter(shopLocation);

		// Plot Shop and add to Overlay, an Overlay can be thought of as a layer
		// of items displayed on the map
		List<Overlay> mapOverlays = mapView.getOverlays();
		// The item holds only a position; its empty title and snippet strings add no text.
		Drawable defaultMarker = getResources().getDrawable(R.drawable.default_marker);
		SimpleOverlay itemizedOverlay = new SimpleOverlay(defaultMarker);
		OverlayItem overlayItem = new OverlayItem(shopLocation, "", "");
		itemizedOverlay.addItem(overlayItem);
		mapOverlays.add(itemizedOverlay);

		// Plot user and add to Overlay
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapOverlays.add(myLocationOverlay);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookUtils.measureMobileAppInstallAds(this);
		// Location and compass updates run only while the activity is in the foreground and are
		// turned off again in onPause.
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
	}

	@Override
	protected void onPause() {
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryUtils.onPageView();
		GoogleAnalyticUtils.trackPageView(this, "voucherlocation.page");
		ApsalarUtil.onPageView("voucherlocation.page");
	}

	/** Determine whether a route is being displayed */
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is ever drawn on this map.
		return false;
	}

	/** Called when Route button is clicked */
	public void onRouteButtonClick(View v) {
		// Display a toast if the Google Navigation app is not installed
		try {
			// Double.toString always uses a dot as the decimal separator, giving for example
			// "google.navigation:q=52.5,13.4".
			Uri uri = Uri.parse("google.navigation:q="
					+ Double.toString(latitude) + ","
					+ Double.toString(longitude));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles the navigation URI.
			Toast.makeText(this, R.string.voucher_map_no_navigation,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Called when MyLocation button is clicked */
	public void onMyLocationButtonClick(View v) {
		// Stays null until the overlay has a location fix.
		if (myLocationOverlay.getMyLocation() == null) {
			String text = getResources().getString(R.string.voucher_map_location_not_detected);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			return;
		}
		mapController.animateTo(myLocationOverlay.getMyLocation());
	}

	class SimpleOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public SimpleOverlay(Drawable defaultMarker) {
			// Anchors the marker's bottom centre on the shop location.
			super(boundCenterBottom(defaultMarker));
		}

		public void addItem(OverlayItem overlay) {
			mOverlays.add(overlay);
			// Must follow every add so the overlay reads the items again through size and
			// createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Indices run from 0 to size() - 1, matching the list order.
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

	}
}
