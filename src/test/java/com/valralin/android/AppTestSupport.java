/*
 * Static helpers shared by the Robolectric tests. waitFor is the synchronisation point: background
 * work posts its results to the paused main looper, and they only run when waitFor idles it. The
 * text helpers read the text of a TextView found by id.
 */
package com.valralin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import dealserver.DealServer;

/**
 * Shared test support: the stand-in deals server started fresh, and waiting for the app's background
 * worker while the paused main looper runs what it posted.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stand-in server from its data file, dropping what earlier tests changed. */
	public static DealServer freshServer() {
		// There is always a stop between any earlier start and the start whose server is returned.
		DealServer.start().stop();
		return DealServer.start();
	}

	public static ValraLinApplication application() {
		return (ValraLinApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check, so work already posted runs first. A
			// condition that is already true returns after a single idle.
			shadowOf(Looper.getMainLooper()).idle();
			// A null answer counts as false.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Gives background threads time to make progress between idles.
			Thread.sleep(20);
		}
	}

	/** The text of the text view (or text field) with that id. */
	public static String text(Activity activity, int id) {
		// Throws NullPointerException when no view has that id.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
