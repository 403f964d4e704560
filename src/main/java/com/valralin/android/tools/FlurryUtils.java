/*
 * Wraps FlurryAgent calls in static methods that each check BuildConstants.FLURRY first, so
 * callers need no check of their own. startSession passes the key from CountryUtils, and
 * stopSession must be called with the same context to close that session. Plain events go straight
 * to the one-argument logEvent. Cart events first build their attribute map through
 * getCartParameters, which turns the raw values into TrackerUtil's strings.
 */
package com.valralin.android.tools;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers that send sessions, page views and events to Flurry, with the event names and
 * attribute sets of TrackerUtil. Nothing is sent when BuildConstants.FLURRY is off.
 */
public class FlurryUtils extends TrackerUtil {

	public static final void startSession(Context context) {
		if (BuildConstants.FLURRY) {
			FlurryAgent.onStartSession(context, CountryUtils.getFlurryKey());
		}
	}

	public static final void stopSession(Context context) {
		if (BuildConstants.FLURRY) {
			FlurryAgent.onEndSession(context);
		}
	}

	public static final void onPageView() {
		if (BuildConstants.FLURRY) {
			FlurryAgent.onPageView();
		}
	}

	public static final void appOpenFromPushNotification() {
		// An event without attributes goes through the one-argument logEvent.
		logEvent(EVENT_APP_OPENED_FROM_PUSH);
	}

	public static final void registrationConfirmed() {
		logEvent(EVENT_REGISTRATION_CONFIRMED);
	}

	public static final void promptRegistration() {
		logEvent(EVENT_PROMPT_REGISTRATION);
	}

	public static final void organicRegistration() {
		logEvent(EVENT_ORGANIC_REGISTRATION);
	}

	public static final void addItemToCart(Double walletSize, String[] category, Integer discount) {
		logEvent(EVENT_ADD_ITEM_TO_CART, getCartParameters(walletSize, category, discount));
	}

	public static final void paymentSuccessful(Double walletSize, String[] category, Integer discount) {
		logEvent(EVENT_CART_STATUS_PAYMENT_SUCCESSFUL, getCartParameters(walletSize, category, discount));
	}

	public static final void paymentFail(Double walletSize, String[] category, Integer discount) {
		logEvent(EVENT_CART_STATUS_PAYMENT_FAIL, getCartParameters(walletSize, category, discount));
	}

	/**
	 * The attribute set ApsalarUtil sends with its cart events: wallet size and discount as
	 * ranges, and the categories through Arrays.toString.
	 */
	private static Map<String, String> getCartParameters(Double walletSize, String[] category, Integer discount) {
		// A new map for each event, keyed by TrackerUtil's parameter names. It is built even when
		// BuildConstants.FLURRY is off, because the check comes later, in logEvent.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAMETER_WALLET_SIZE, getValueInStringForPrice(walletSize));
		// Arrays.toString gives "[Travel, Food]" for two categories and "null" for a null array,
		// so this attribute is always present.
		parameters.put(PARAMETER_CATEGORY, Arrays.toString(category));
		parameters.put(PARAMETER_PERCENT_DISCOUNT, getValueInStringForDiscount(discount));
		return parameters;
	}

	private static void logEvent(String event) {
		if (BuildConstants.FLURRY) {
			FlurryAgent.logEvent(event);
		}
	}

	private static void logEvent(String event, Map<String, String> parameters) {
		if (BuildConstants.FLURRY) {
			FlurryAgent.logEvent(event, parameters);
		}
	}
}
