package com.valralin.android.tools;

import java.util.regex.Pattern;

/**
 * E-mail addresses for Linkify, the counterpart of LinkifyPhone. The pattern is the one the login
 * and registration forms check addresses with; Linkify puts the scheme before each match.
 */
public class LinkifyEmail {

	public static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

	public static final String EMAIL_SCHEME = "mailto:";
}
