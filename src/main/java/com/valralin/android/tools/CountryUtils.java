/*
 * Holds market-specific constants and the small formatting and lookup helpers built on them;
 * everything is static and the class is never instantiated. Most getters return a constant, or a
 * clone of an array so callers cannot alter the shared tables. The URL getters share
 * getServerAddress, which reads the web service properties file once on first use and caches the
 * address, so a changed file takes effect only in a new process. The state list is rebuilt on
 * every call from the two parallel arrays, with an empty entry first.
 */
package com.valralin.android.tools;

import android.content.Intent;

import com.valralin.android.client.my.R;
import com.valralin.android.model.StateData;
import com.valralin.android.remote.jsonrpc.keys.PaymentKeys;
import com.zenvavo.remoting.factory.PropertyKeys;
import com.zenvavo.remoting.factory.jsonrpc.JsonRpcAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Values that depend on the market, written for BuildConstants.COUNTRY "my" (Malaysia). The web
 * addresses are built on the server address of /config/webservice.properties, and the keys of
 * the tracking services are placeholders, like BuildConstants.PAYPAL_APP_ID.
 */
public final class CountryUtils {

	private static final String CURRENCY_SYMBOL = "RM";
	private static final String LANGUAGE = "en";

	private static final String CONTACT_EMAIL = "support@valralin.example";
	private static final String CONTACT_MIME_TYPE = "message/rfc822";

	private static final String PATH_TERMS = "/terms";
	private static final String PATH_IMAGE_SERVICE = "/images";
	private static final String PATH_IMAGE_SERVICE_MOBILE_APPS = "/mobileapps";

	private static final String APSALAR_API_KEY = "YOUR_APSALAR_API_KEY";
	private static final String APSALAR_SECRET = "YOUR_APSALAR_SECRET";
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String MILLENNIAL_MEDIA_GOAL_ID = "YOUR_MILLENNIAL_MEDIA_GOAL_ID";
	private static final String TESTFLIGHT_APP_TOKEN = "YOUR_TESTFLIGHT_APP_TOKEN";
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	private static final String GOOGLE_ANALYTICS_TRACKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";

	/**
	 * Malaysian states with their ISO 3166-2:MY codes. Index 0 of getListState() is the
	 * "nothing chosen" entry, an empty StateData, and is not listed here.
	 */
	private static final int[] STATE_CODES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
			16 };
	/**
	 * Parallel to STATE_CODES: the name at index i belongs to the code at index i, so both arrays
	 * must keep the same length and order, and getListState reads them by one shared index.
	 */
	private static final String[] STATE_NAMES = { "Johor", "Kedah", "Kelantan", "Melaka",
			"Negeri Sembilan", "Pahang", "Pulau Pinang", "Perak", "Perlis", "Selangor",
			"Terengganu", "Sabah", "Sarawak", "Wilayah Persekutuan Kuala Lumpur",
			"Wilayah Persekutuan Labuan", "Wilayah Persekutuan Putrajaya" };

	/**
	 * Tabs of the deal screen, index by index: the string of each label, and the content it
	 * shows (0 or 1 deal name, 2 additional details, 3 highlights, 4 conditions; see
	 * AbstractDealActivity.setDeal). The first tab holds a TextView, the others WebViews.
	 */
	private static final int[] DEAL_ACTIVITY_LABELS = { R.string.deal_tab_deal,
			R.string.deal_tab_highlights, R.string.deal_tab_details, R.string.deal_tab_conditions };
	/**
	 * Parallel to DEAL_ACTIVITY_LABELS by index; for example, the second tab, labelled
	 * deal_tab_highlights, shows content 3.
	 */
	private static final int[] DEAL_ACTIVITY_CONTENT = { 0, 3, 2, 4 };

	/**
	 * Null until the first getServerAddress call and never null afterwards, since an empty string
	 * stands for a missing file or key.
	 */
	private static String serverAddress;

	private CountryUtils() {
	}

	/**
	 * The amount with the ringgit symbol and two decimals, e.g. 12.5 gives "RM12.50". Null gives
	 * an empty string.
	 */
	public static String getPriceWithCurrency(Double amount) {
		if (amount == null) {
			return CommonUtils.EMPTY_STRING;
		}
		// Locale.US fixes the decimal point, so a device locale that uses a decimal comma still
		// gets "RM12.50"; %.2f rounds, so 3.456 gives "RM3.46".
		return CURRENCY_SYMBOL + String.format(Locale.US, "%.2f", amount);
	}

	/**
	 * Only the count, grouped by thousands, e.g. 1234 gives "1,234". The label around it ("sold",
	 * "bought") belongs to the screen.
	 */
	public static String getQuantityPrice(Integer quantity) {
		// Locale.US keeps the comma as the grouping separator whatever the device locale is.
		return NumberFormat.getIntegerInstance(Locale.US).format(quantity);
	}

	/**
	 * The payment a new purchase starts with, before the user chooses one: cards go through
	 * iPay88 in this market.
	 */
	public static String getDefaultPaymentType() {
		return PaymentKeys.PAYMENT_TYPE_IPAY88;
	}

	/**
	 * A new list on each call. Index 0 is an empty StateData, the "nothing chosen" entry.
	 */
	public static ArrayList<StateData> getListState() {
		ArrayList<StateData> states = new ArrayList<StateData>();
		// Always first, so every listed state is shifted by one: index 1 holds STATE_CODES[0].
		states.add(new StateData());
		for (int i = 0; i < STATE_CODES.length; i++) {
			states.add(new StateData(STATE_CODES[i], STATE_NAMES[i]));
		}
		return states;
	}

	/**
	 * The state of getListState() with that code, or null when none has it.
	 */
	public static StateData getState(int code) {
		// Searches a fresh list, so the returned object is shared with no other caller. The empty
		// entry at index 0 is compared too, so a code equal to what an empty StateData reports
		// returns that entry rather than null.
		for (StateData state : getListState()) {
			if (state.getCode() == code) {
				return state;
			}
		}
		return null;
	}

	/**
	 * An e-mail to customer service, for a chooser.
	 */
	public static Intent getContactIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(CONTACT_MIME_TYPE);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { CONTACT_EMAIL });
		return intent;
	}

	public static String getCurrentLanguage() {
		return LANGUAGE;
	}

	public static int[] getDealActivityLabels() {
		// Cloned so that a caller writing into the array cannot change the tabs of later screens.
		return DEAL_ACTIVITY_LABELS.clone();
	}

	public static int[] getDealActivityContent() {
		return DEAL_ACTIVITY_CONTENT.clone();
	}

	public static String getTermUrl() {
		return getServerAddress() + PATH_TERMS;
	}

	public static String getImageServiceUrl() {
		return getServerAddress() + PATH_IMAGE_SERVICE;
	}

	/**
	 * Without a trailing slash: ImageService appends "/qr_codes/...".
	 */
	public static String getImageServiceMobileApps() {
		return getServerAddress() + PATH_IMAGE_SERVICE_MOBILE_APPS;
	}

	public static String getApsalarApiKey() {
		return APSALAR_API_KEY;
	}

	public static String getApsalarSecret() {
		return APSALAR_SECRET;
	}

	public static String getFacebookKey() {
		return FACEBOOK_APP_ID;
	}

	public static String getMillennialMediaGoalId() {
		return MILLENNIAL_MEDIA_GOAL_ID;
	}

	public static String getTestFlight() {
		return TESTFLIGHT_APP_TOKEN;
	}

	public static String getFlurryKey() {
		return FLURRY_API_KEY;
	}

	public static String getGoogleAnalyticsId() {
		return GOOGLE_ANALYTICS_TRACKING_ID;
	}

	/**
	 * The webservice.address of /config/webservice.properties, read once. Without the file or
	 * the key it is an empty string.
	 */
	static synchronized String getServerAddress() {
		// The method is synchronized, so two threads arriving first at the same time still read
		// the file only once.
		if (serverAddress == null) {
			Properties properties = new Properties();
			// Reads the factory's default properties location, so the pages and images come from
			// the same server the remote calls go to.
			InputStream in = CountryUtils.class.getResourceAsStream(JsonRpcAPIFactory.DEFAULT_PROPERTIES_FILE_LOCATION);
			if (in != null) {
				try {
					properties.load(in);
				} catch (IOException e) {
					// A read failure is only logged; the properties stay empty or partly loaded,
					// and the default below applies.
					Logger.d("Unable to read " + JsonRpcAPIFactory.DEFAULT_PROPERTIES_FILE_LOCATION + ": " + e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						Logger.d("Unable to close " + JsonRpcAPIFactory.DEFAULT_PROPERTIES_FILE_LOCATION + ": " + e);
					}
				}
			}
			// The default keeps serverAddress non-null, so a failure is cached too and never
			// retried, and the URLs become bare paths such as "/terms".
			serverAddress = properties.getProperty(PropertyKeys.PROPERTY_ADDRESS, CommonUtils.EMPTY_STRING);
		}
		return serverAddress;
	}
}
