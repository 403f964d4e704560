/*
 * Each public method checks BuildConstants.GOOGLE_ANALYTICS, then fetches the tracker anew through
 * getTracker and sends one hit. Events pair one of this class's two categories with a TrackerUtil
 * event name as the action, and send no label or value. startSession only flags the next hit, and
 * stopSession flushes the queued hits through GAServiceManager, so the two are not a symmetric
 * pair.
 */
package com.valralin.android.tools;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

/**
 * Static wrappers that send page views, events and transactions to Google Analytics (SDK v2)
 * through the tracker of CountryUtils.getGoogleAnalyticsId(). Events use the TrackerUtil names
 * as actions. Nothing is sent when BuildConstants.GOOGLE_ANALYTICS is off.
 */
public class GoogleAnalyticUtils extends TrackerUtil {

	private static final String CATEGORY_PUSH = "Push";
	private static final String CATEGORY_REGISTRATION = "Registration";

	/**
	 * The application context is passed so the GoogleAnalytics instance never holds an activity.
	 * The tracker is looked up on every call instead of being stored.
	 */
	private static Tracker getTracker(Context context) {
		return GoogleAnalytics.getInstance(context.getApplicationContext()).getTracker(
				CountryUtils.getGoogleAnalyticsId());
	}

	public static final void trackPageView(Context context, String pageName) {
		if (BuildConstants.GOOGLE_ANALYTICS) {
			getTracker(context).sendView(pageName);
		}
	}

	/**
	 * The next hit opens a new session.
	 */
	public static final void startSession(Context context) {
		if (BuildConstants.GOOGLE_ANALYTICS) {
			getTracker(context).setStartSession(true);
		}
	}

	/**
	 * Sends the hits still waiting.
	 */
	public static final void stopSession() {
		if (BuildConstants.GOOGLE_ANALYTICS) {
			GAServiceManager.getInstance().dispatch();
		}
	}

	public static final void appOpenFromPushNotification(Context context) {
		sendEvent(context, CATEGORY_PUSH, EVENT_APP_OPENED_FROM_PUSH);
	}

	public static final void promptRegistration(Context context) {
		sendEvent(context, CATEGORY_REGISTRATION, EVENT_PROMPT_REGISTRATION);
	}

	public static final void organicRegistration(Context context) {
		sendEvent(context, CATEGORY_REGISTRATION, EVENT_ORGANIC_REGISTRATION);
	}

	public static final void registrationConfirmed(Context context) {
		sendEvent(context, CATEGORY_REGISTRATION, EVENT_REGISTRATION_CONFIRMED);
	}

	public static final void trackTransaction(Context context, Transaction transaction) {
		if (BuildConstants.GOOGLE_ANALYTICS) {
			getTracker(context).sendTransaction(transaction);
		}
	}

	private static void sendEvent(Context context, String category, String action) {
		if (BuildConstants.GOOGLE_ANALYTICS) {
			// Label and value are null, so only the category and action are sent; for example,
			// category "Registration" with EVENT_PROMPT_REGISTRATION.
			getTracker(context).sendEvent(category, action, null, null);
		}
	}
}
