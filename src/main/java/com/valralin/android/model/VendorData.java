/*
 * Turns one loosely typed vendor map into fixed fields. Each field first defaults to an empty
 * string or 0.0, then parseResult lays over it whatever the map holds in a usable type.
 * Coordinates go through parseCoordinate, which accepts any Number or numeric String.
 * isValidCoordinate then tells callers whether the resulting point is usable.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.zenvavo.commons.utils.WGS84Utils;

import java.util.Map;

/**
 * One redemption outlet of a deal: name, address and WGS84 coordinates. Built from one entry of
 * the product's "vendors" array. Those maps come from the web service or back from the local
 * database, where org.json rebuilds them, so a number may arrive as Integer, Long, Double or a
 * numeric String, and a missing value as JSONObject.NULL.
 */
public class VendorData implements Parcelable {
	private static final String EMPTY_STRING = "";
	private static final double DEFAULT_COORDINATE = 0.0;

	private String name;
	private String address;
	private double latitude;
	private double longitude;

	/**
	 * Private: instances come only from a map or a parcel, and both paths set every field.
	 */
	private VendorData() {
		resetVendor();
	}

	public VendorData(Map<String, Object> vendorResult) {
		this();
		parseResult(vendorResult);
	}

	private void resetVendor() {
		name = EMPTY_STRING;
		address = EMPTY_STRING;
		latitude = DEFAULT_COORDINATE;
		longitude = DEFAULT_COORDINATE;
	}

	private void parseResult(Map<String, Object> vendorResult) {
		// Null or empty input keeps every default.
		if (vendorResult == null || vendorResult.size() == 0)
			return;

		// Only String values are taken; JSONObject.NULL keeps the default.
		if (vendorResult.get("name") instanceof String) {
			name = (String) vendorResult.get("name");
		}

		if (vendorResult.get("address") instanceof String) {
			address = (String) vendorResult.get("address");
		}

		// The current value, still 0.0 from resetVendor, is the fallback, so a bad or missing
		// coordinate reads as 0.0.
		latitude = parseCoordinate(vendorResult.get("latitude"), latitude);
		longitude = parseCoordinate(vendorResult.get("longitude"), longitude);
	}

	/**
	 * A Number or a numeric String gives its value. Anything else, null and JSONObject.NULL
	 * included, gives defaultValue.
	 */
	private static double parseCoordinate(Object rawValue, double defaultValue) {
		if (rawValue instanceof Number) {
			// Integer, Long and Double all arrive here; Integer 3, for example, gives 3.0.
			return ((Number) rawValue).doubleValue();
		}
		if (rawValue instanceof String) {
			try {
				// The string is trimmed first, so " 3.15 " gives 3.15, while "abc" throws and
				// falls back to defaultValue.
				return Double.parseDouble(((String) rawValue).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * True for a coordinate within the WGS84 ranges. (0, 0), the value of a vendor without
	 * coordinates, is not valid.
	 */
	public boolean isValidCoordinate() {
		// (3.15, 101.7) passes, while (0.0, 0.0), the parse default, is rejected even though it
		// lies inside the ranges.
		return latitude >= WGS84Utils.LATITUDE_MIN && latitude <= WGS84Utils.LATITUDE_MAX
				&& longitude >= WGS84Utils.LONGITUDE_MIN && longitude <= WGS84Utils.LONGITUDE_MAX
				&& !(latitude == 0.0 && longitude == 0.0);
	}

	/*****************************************
	 * * * * * * PARCELABLE VENDOR * * * * * *
	 *****************************************/

	public static final Parcelable.Creator<VendorData> CREATOR = new Parcelable.Creator<VendorData>() {
		@Override
		public VendorData createFromParcel(Parcel source) {
			return new VendorData(source);
		}

		@Override
		public VendorData[] newArray(int size) {
			return new VendorData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor's read order.
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	/**
	 * Does not call this(); each field comes from the parcel.
	 */
	public VendorData(Parcel parcel) {
		name = parcel.readString();
		address = parcel.readString();
		latitude = parcel.readDouble();
		longitude = parcel.readDouble();
	}
}
