/*
 * Starts the TestFlight SDK for the given application, using the value returned by
 * CountryUtils.getTestFlight.
 */
package com.valralin.android.tools;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

/**
 * TestFlight Util
 */
public class TestFlightUtil {

	/**
	 * Take off TestFlight
	 * @param application
	 */
	public final static void takeOff(Application application) {
		TestFlight.takeOff(application, CountryUtils.getTestFlight());
	}
	
}
