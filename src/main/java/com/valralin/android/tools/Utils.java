/*
 * Small stateless helpers for the client. They read a yes-like delivery flag, convert dp to
 * pixels, split a duration into days, hours, minutes and seconds, and hash a string to hex MD5
 * through toHex. They also build a static map image URL on the server address that CountryUtils
 * returns. The methods share only the constants below.
 */
package com.valralin.android.tools;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class Utils {

	/**
	 * Entries are lowercase, but they are matched with equalsIgnoreCase, so the input is never
	 * lowercased.
	 */
	private static final String[] DELIVERY_OPTION_VALUES_TRUE = { "1", "true", "yes" };

	private static final long MILLIS_PER_SECOND = 1000L;
	private static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
	private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms in a day.
	 */
	private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

	/**
	 * Static map images come from the server's copy of the static maps path; the marker sits on
	 * the centre.
	 */
	private static final String PATH_STATIC_MAP = "/maps/api/staticmap";
	/**
	 * Arguments %1$s and %2$s are each used twice, once for the centre and once for the marker.
	 * The coordinates arrive already as strings, so the format locale cannot change them.
	 */
	private static final String FORMAT_STATIC_MAP_QUERY = "?center=%1$s,%2$s&zoom=%3$d&size=%4$dx%5$d&scale=%6$d&markers=%1$s,%2$s&sensor=false";
	private static final int STATIC_MAP_ZOOM = 15;
	/**
	 * A density of 1.5 or more asks for scale 2; for example, density 2.0 gives scale=2 and
	 * density 1.0 gives scale=1.
	 */
	private static final float HIGH_DENSITY = 1.5f;

	private Utils() {
	}

	/**
	 * True for "1", "true" or "yes", whatever the case and surrounding spaces; false for any
	 * other value, null included. Never null.
	 */
	public static Boolean convertIsIncludeDeliveryOption(String delivery) {
		if (delivery != null) {
			String value = delivery.trim();
			for (String valueTrue : DELIVERY_OPTION_VALUES_TRUE) {
				if (valueTrue.equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public static int convertDpToPixels(Context context, int dp) {
		// Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15 px, and 3 dp at
		// 1.5 gives 4.5, which rounds to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * {days, hours, minutes, seconds} of a duration; a negative duration counts as zero.
	 */
	public static int[] splitRemainingTime(long millis) {
		// Example: 90,061,000 ms gives {1, 1, 1, 1}. Any part below a whole second is dropped.
		long rest = Math.max(millis, 0L);
		int days = (int) (rest / MILLIS_PER_DAY);
		rest %= MILLIS_PER_DAY;
		int hours = (int) (rest / MILLIS_PER_HOUR);
		rest %= MILLIS_PER_HOUR;
		int minutes = (int) (rest / MILLIS_PER_MINUTE);
		rest %= MILLIS_PER_MINUTE;
		int seconds = (int) (rest / MILLIS_PER_SECOND);
		return new int[] { days, hours, minutes, seconds };
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits, safe as a file name.
	 */
	public static String encryptElementMD5(String element) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null element throws NullPointerException from getBytes. Both checked exceptions
			// are wrapped because every Java platform has to provide MD5 and UTF-8.
			return toHex(md.digest(element.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Two lowercase hex digits a byte, e.g. {10, -1} gives "0aff".
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The shift keeps the sign, so the mask to 0xf is needed. For b = -1, b >> 4 is -1,
			// which is masked to 15 and gives 'f'.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/**
	 * URL of a static map image of width x height centred on the point, with a marker there. On
	 * high density screens the image is asked at twice the scale. Coordinates are written with a
	 * dot whatever the locale.
	 */
	public static String getGoogleMapsUrl(Context context, double latitude, double longitude, int width, int height) {
		int scale = context.getResources().getDisplayMetrics().density >= HIGH_DENSITY ? 2 : 1;
		// Double.toString always writes a dot, which is why the coordinates are passed as %s and
		// not formatted as numbers.
		return CountryUtils.getServerAddress() + PATH_STATIC_MAP
				+ String.format(Locale.US, FORMAT_STATIC_MAP_QUERY, Double.toString(latitude),
						Double.toString(longitude), STATIC_MAP_ZOOM, width, height, scale);
	}
}
