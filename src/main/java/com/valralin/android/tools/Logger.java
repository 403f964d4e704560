/*
 * Writes messages to the Android log, tagged with the simple class name of the object passed in; d
 * drops them, and f also reports them to Flurry as errors.
 */
package com.valralin.android.tools;

import android.util.Log;

import com.flurry.android.FlurryAgent;

public final class Logger
{
	// Debug messages are discarded.
	public static <T> void d(T msgSrc, String message)
	{
	}

	
	public static void d(String message)
	{
		d(null, message);
	}

	public static <T> void w(T msgSrc, String message)
	{
		// msgSrc must not be null, since its class gives the tag.
		String tag = msgSrc.getClass().getSimpleName();
		Log.w(tag, message);
	}

	public static <T> void e(T msgSrc, String message)
	{
		String tag = msgSrc.getClass().getSimpleName();
		Log.e(tag, message);
	}
	
	public static <T> void f(T msgSrc, String message)
	{
		String tag = msgSrc.getClass().getSimpleName();
		Log.e(tag, message);
		FlurryAgent.onError(tag, message, "log");
	}
}
