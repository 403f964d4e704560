/*
 * Converts between degrees and meters on a sphere of fixed radius. getDistanceInMeter takes the
 * central angle from the spherical law of cosines and multiplies it by the radius. The single-axis
 * variants apply the same formula along one axis and turn negative when the first coordinate is
 * larger. The two InWGS84 methods map meters back to degrees through meridian or latitude-circle
 * length.
 */
package org.zenvavo.commons.utils;

public class WGS84Utils
{
	// ✠------------------------------------------------------------------------------------------
	public static final double LONGITUDE_MAX = +180.0;
	public static final double LONGITUDE_MIN = -180.0;
	public static final double LATITUDE_MAX = +90.0;
	public static final double LATITUDE_MIN = -90.0;
	public static final double AZIMUTH_MAX = 360.0;
	public static final double AZIMUTH_MIN = 0.0;

	public static final double EARTH_EQUATOR_DEGREES_PER_METER = 0.00000898315658140985630187;
	// earth parameters
	public static final double EARTH_RADIUS_IN_METER = 6366707;
	public static final double EARTH_MERIDIAN_IN_METER = 39940952;
	public static final double EARTH_EQUATOR_IN_METER = 40075000;

	// ✠------------------------------------------------------------------------------------------
	// ✠------------------------------------------------------------------------------------------
	// great-circle distance, coordinates in degrees
	public static double getDistanceInMeter ( double latitude1, double longitude1, double latitude2, double longitude2 )
	{
		double lat1 = Math.toRadians ( latitude1 );
		double lon1 = Math.toRadians ( longitude1 );
		double lat2 = Math.toRadians ( latitude2 );
		double lon2 = Math.toRadians ( longitude2 );

		// distance, ln * r
		// Rounding can push the cosine a little above 1 for equal points; it is held at 1.
		return Math.acos ( Math.min ( 1.0, Math.sin ( lat1 ) * Math.sin ( lat2 ) + Math.cos ( lat1 ) * Math.cos ( lat2 )
				* Math.cos ( lon2 - lon1 ) ) )
				* EARTH_RADIUS_IN_METER;
	}
	// ✠------------------------------------------------------------------------------------------
	public static double getLongitudeDistanceInMeter ( double longitude1, double longitude2 )
	{
		double lon1 = Math.toRadians ( longitude1 );
		double lon2 = Math.toRadians ( longitude2 );

		// distance, ln * r
		double dblDistance = Math.acos ( Math.cos ( lon2 - lon1 ) ) * EARTH_RADIUS_IN_METER;
		// acos of cos folds the difference into 0 to pi, e.g. 170 to -170 degrees gives 20
		// degrees, about 2,222 km, negated here because 170 is larger.
		if (longitude1 > longitude2)
			dblDistance = -dblDistance;
		return dblDistance;
	}
	// ✠------------------------------------------------------------------------------------------
	public static double getLatitudeDistanceInMeter ( double latitude1, double latitude2 )
	{
		double lat1 = Math.toRadians ( latitude1 );
		double lat2 = Math.toRadians ( latitude2 );

		// distance, ln * r
		double dblDistance = Math.acos ( Math.min ( 1.0, Math.sin ( lat1 ) * Math.sin ( lat2 ) + Math.cos ( lat1 ) * Math.cos ( lat2 ) ) )
				* EARTH_RADIUS_IN_METER;
		// With equal longitudes the formula reduces to cos(lat2 - lat1), so 1 degree gives about
		// 111,119 m.
		if (latitude1 > latitude2)
			dblDistance = -dblDistance;
		return dblDistance;
	}
	// ✠------------------------------------------------------------------------------------------
	public static double getLongitudeDistanceInWGS84 ( double latitude, double nDistanceInMeter )
	{
		// The latitude circle is the equator length times cos(latitude), so 1000 m at 60 degrees
		// gives 360 * 1000 / 20037500, about 0.01797 degrees; near the poles this grows very
		// large.
		return 360.0 * nDistanceInMeter / (EARTH_EQUATOR_IN_METER * Math.cos ( Math.toRadians ( latitude ) ));
	}
	// ✠------------------------------------------------------------------------------------------
	public static double getLatitudeDistanceInWGS84 ( double nDistanceInMeter )
	{
		// Example: 1000 m gives 360 * 1000 / 39940952, about 0.00901 degrees.
		return 360.0 * nDistanceInMeter / EARTH_MERIDIAN_IN_METER;
	}
	// ✠------------------------------------------------------------------------------------------
}
