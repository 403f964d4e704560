/*
 * A single static helper, guarded by the BuildConstants.FACEBOOK switch, that passes the context
 * and the CountryUtils app id to Settings.publishInstallAsync; the class cannot be instantiated.
 */
package com.valralin.android.tools;

import android.content.Context;

import com.facebook.Settings;

/**
 * Facebook mobile app install ads: each resume tells Facebook the app was opened, under the app
 * id of CountryUtils. The call returns at once; nothing is sent when BuildConstants.FACEBOOK is
 * off.
 */
public final class FacebookUtils {

	private FacebookUtils() {
	}

	public static void measureMobileAppInstallAds(Context context) {
		if (BuildConstants.FACEBOOK) {
			Settings.publishInstallAsync(context, CountryUtils.getFacebookKey());
		}
	}
}
