package com.valralin.android.tools;

/**
 * This class provides compile-time constants to drive environment-conditioned
 * compiles.
 */
public class BuildConstants {
	/**
	 * These are compile-time constants, so javac drops code guarded by a false flag and callers
	 * must be recompiled after a change.
	 */
	public static final boolean STAGING_SERVER = false;
	public static final boolean LOGGING = false;
	public static final boolean TESTFLIGHT = true;
	public static final boolean GOOGLE_ANALYTICS = true;
	public static final boolean URBANAIRSHIP = true;
	public static final boolean M_MEDIA = true;
	public static final boolean APSALAR = true;
	public static final boolean FLURRY = true;
	public static final boolean DEVELOPER_MODE = false;
	public static final boolean FACEBOOK = true;

	public static final String BUILD_DATE = "2014-05-28 11:16:17";
	
	public static final String COUNTRY = "my";

	public static final int DATABASE_VERSION = 45;
	public static final String DATABASE_NAME = "valralin.db";
	/**
	 * Derived from COUNTRY. With "my" this becomes "com.valralin.android.provider.my", so
	 * changing COUNTRY changes the provider authority.
	 */
	public static final String DATABASE_AUTHORITY = "com.valralin.android.provider."
			+ COUNTRY;
	public static final String PAYPAL_APP_ID = "YOUR_PAYPAL_APP_ID";

}
