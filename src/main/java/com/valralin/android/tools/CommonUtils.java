/*
 * Checks that a URL is non-empty and valid for the http or https scheme, using Apache Commons
 * UrlValidator.
 */
package com.valralin.android.tools;

import org.apache.commons.validator.routines.UrlValidator;

public class CommonUtils {
	public static String EMPTY_STRING = "";

	private static String[] schemes = { "http", "https" };

	public static Boolean isValidURL(String url) {

		// Null and empty input return false before any validator is built.
		if (url == null || url.length() == 0) {
			return false;
		}
		UrlValidator urlValidator = new UrlValidator(schemes);
		return urlValidator.isValid(url);
	}

}
