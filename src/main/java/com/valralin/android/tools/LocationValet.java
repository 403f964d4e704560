/*
 * Owns a single LocationListener that both providers share, so one removeUpdates in stopAcquire
 * ends all updates. Every fix goes through offerLocation, whether a provider pushes it or it is
 * read as a last known location at start. offerLocation keeps bestLocation and calls the listener
 * only when isBetterLocation accepts the fix. bestLocation survives stopAcquire, so a later start
 * compares against the fix found before, and the acquiring flag keeps startAcquire from
 * registering the listener twice.
 */
package com.valralin.android.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the user's location through the enabled network and GPS providers between
 * startAcquire and stopAcquire, and passes each fix that is better than the best so far to its
 * listener. A fix is better when there is none yet, when it is over FIX_MAX_AGE_DELTA_MS newer,
 * or, when neither is that much older, when it is more accurate, or newer and as accurate.
 */
public class LocationValet {

	public interface ILocationValetListener {
		void onBetterLocationFound(Location userLocation);
	}

	private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
	private static final long UPDATE_MIN_TIME_MS = 60000L;
	private static final float UPDATE_MIN_DISTANCE_M = 50f;
	/**
	 * Two minutes: a fix this much newer wins regardless of accuracy, and one this much older
	 * loses.
	 */
	private static final long FIX_MAX_AGE_DELTA_MS = 2L * 60L * 1000L;

	private final LocationManager locationManager;
	private final ILocationValetListener listener;
	private Location bestLocation;
	private boolean acquiring = false;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			offerLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only the fixes matter.
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Providers are chosen when acquiring starts.
		}

		@Override
		public void onProviderDisabled(String provider) {
			// The fixes already received stay valid.
		}
	};

	public LocationValet(Context context, ILocationValetListener listener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
	}

	/**
	 * Asks every enabled provider for updates, on the calling thread's looper. With
	 * useLastKnownLocation the providers' last known fixes are offered at once. False when no
	 * provider is enabled or the location permission is missing; true while already acquiring.
	 */
	public boolean startAcquire(boolean useLastKnownLocation) {
		if (acquiring) {
			return true;
		}
		try {
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, UPDATE_MIN_TIME_MS, UPDATE_MIN_DISTANCE_M,
							locationListener);
					// Set by the first enabled provider, so the result is true if any single
					// provider was registered.
					acquiring = true;
					if (useLastKnownLocation) {
						offerLocation(locationManager.getLastKnownLocation(provider));
					}
				}
			}
		} catch (SecurityException e) {
			// Removes whichever provider was registered before the exception, so no half-started
			// state remains.
			stopAcquire();
			return false;
		}
		return acquiring;
	}

	public void stopAcquire() {
		locationManager.removeUpdates(locationListener);
		acquiring = false;
	}

	private void offerLocation(Location location) {
		if (location != null && isBetterLocation(location)) {
			bestLocation = location;
			listener.onBetterLocationFound(location);
		}
	}

	private boolean isBetterLocation(Location location) {
		if (bestLocation == null) {
			return true;
		}
		// For example, with the best fix at 0 ms and the new one at 180000 ms the delta exceeds
		// 120000, so the new fix wins even if it is less accurate.
		long timeDelta = location.getTime() - bestLocation.getTime();
		if (timeDelta > FIX_MAX_AGE_DELTA_MS) {
			return true;
		}
		if (timeDelta < -FIX_MAX_AGE_DELTA_MS) {
			return false;
		}
		// getAccuracy is a radius, so lower is better. A fix 30 s newer with 20 m against 50 m
		// gives -30 and wins; with an equal radius it wins only by being newer.
		float accuracyDelta = location.getAccuracy() - bestLocation.getAccuracy();
		return accuracyDelta < 0 || (timeDelta > 0 && accuracyDelta == 0);
	}
}
