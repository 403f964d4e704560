/*
 * Stores app settings in one private SharedPreferences file and limits reads and writes to a fixed
 * set of keys. Each key is tied to one value type in a static table. Both set and get first run
 * preferencesSanityCheck against that table, so an unregistered key or a mismatched type throws
 * IllegalArgumentException before storage is touched. set chooses the typed editor call from the
 * value's runtime class and commits it, while get chooses the typed getter from the requested
 * class and falls back to a fixed default when the key is absent.
 */
package com.valralin.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Application shared preferences
 */
public class Preferences {
	
	/**
	 * Each constant's string is the name stored inside the preferences file, so changing a string
	 * means earlier stored values are no longer found under it. Every key used with set or get
	 * must also be registered in preferencesMap below, or the sanity check rejects it.
	 */
	public static final String USERNAME = "userlogin";
	public static final String PASSWORD = "userpwd";
	public static final String HIDE_NOTIFICATION = "showNotification";
	public static final String SELECTED_CITY_ID = "cityid";
	public static final String SELECTED_CITY_NAME = "cityname";
	public static final String LAST_PUSH_MESSAGE = "last_push_message";
	public static final String SAVED_SESSION_ID = "saved_session_id";
	public static final String SAVED_CUSTOMER_SESSION_ID = "saved_customer_session_id";
	public static final String CUSTOMER_PASSWORD = "customer_password";
	public static final String PAYMENT_CREDITCARD_NUMBER = "payment_card_number";
	public static final String PAYMENT_CREDITCARD_TYPE = "payment_card_type";
	public static final String PAYMENT_CREDITCARD_SECURITYCODE = "payment_card_security_code";
	public static final String PAYMENT_CREDITCARD_EXPIRY_MONTH = "payment_card_expiry_month";
	public static final String PAYMENT_CREDITCARD_EXPIRY_YEAR = "payment_card_expiry_year";
	public static final String PAYMENT_CREDITCARD_NAME = "payment_card_name";
	public static final String PAYMENT_CREDITCARD_BANK = "payment_card_bank";
	public static final String PAYMENT_CREDITCARD_FORGET = "payment_forget";
	
	public static final String DELIVERY_SAME_AS_BILL = "delivery_same_as_billing";
	public static final String DELIVERY_TITLE = "delivery_title";
	public static final String DELIVERY_FIRST_NAME = "delivery_first_name";
	public static final String DELIVERY_LAST_NAME = "delivery_last_name";
	public static final String DELIVERY_COMPANY = "delivery_company";
	public static final String DELIVERY_STREET_1 = "delivery_street_one";
	public static final String DELIVERY_STREET_2 = "delivery_street_two";
	public static final String DELIVERY_CITY = "delivery_city";
	public static final String DELIVERY_COUNTRY = "delivery_country";
	public static final String DELIVERY_POSTAL_CODE = "delivery_postal";
	public static final String DELIVERY_MOBILE_NUMBER = "delivery_mobile_number";
	public static final String DELIVERY_STATE = "delivery_state";
	
	public static final String LAST_UPDATED_GCM_REGISTRATION_ID = "gcm_last_update";
	
	/** Has the app been launched before? */
	public static final String IS_NOT_FIRST_LAUNCH = "is_not_first_launch";
	
	/** Is Not subscribe yet in signup? */
	public static final String NOT_YET_PASS_SUBSCRIBE = "not_yet_pass_subscribe";
	
	/**
	 * Assigned once in the constructor; every set and get goes through this single file.
	 */
	private SharedPreferences mPreferences = null;

	/**
	 * Preferences instance
	 * @param context
	 */
	public Preferences(Context context) {
		// The file name comes from the application's label resource, so a label "Shop" gives the
		// file "ShopPrefs"; a different label therefore opens a different, initially empty file.
		String appLabel = context.getResources().getString(
				context.getApplicationInfo().labelRes);
		String prefName = appLabel + "Prefs";

		// MODE_PRIVATE creates the file so that only this application can access it.
		mPreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
	}

	/* relation between key and type */
	private static HashMap<String, Class<?>> preferencesMap = new HashMap<String, Class<?>>();
	static {
		// Maps each key to the wrapper class it must be written and read as; the check compares
		// classes exactly, so a key registered as Long cannot be written with an Integer.
		preferencesMap.put(USERNAME, String.class);
		preferencesMap.put(PASSWORD, String.class);
		preferencesMap.put(HIDE_NOTIFICATION, Boolean.class);
		preferencesMap.put(SELECTED_CITY_ID, String.class);
		preferencesMap.put(SELECTED_CITY_NAME, String.class);
		preferencesMap.put(LAST_PUSH_MESSAGE, String.class);
		preferencesMap.put(SAVED_SESSION_ID, String.class);
		preferencesMap.put(SAVED_CUSTOMER_SESSION_ID, String.class);
		preferencesMap.put(CUSTOMER_PASSWORD, String.class);
		
		preferencesMap.put(PAYMENT_CREDITCARD_NUMBER, String.class);
		preferencesMap.put(PAYMENT_CREDITCARD_TYPE, String.class);
		preferencesMap.put(PAYMENT_CREDITCARD_SECURITYCODE, String.class);
		preferencesMap.put(PAYMENT_CREDITCARD_EXPIRY_MONTH, String.class);
		preferencesMap.put(PAYMENT_CREDITCARD_EXPIRY_YEAR, String.class);
		preferencesMap.put(PAYMENT_CREDITCARD_NAME, String.class);
		preferencesMap.put(PAYMENT_CREDITCARD_BANK, String.class);
		preferencesMap.put(PAYMENT_CREDITCARD_FORGET, Boolean.class);
		
		preferencesMap.put(DELIVERY_SAME_AS_BILL, Boolean.class);
		preferencesMap.put(DELIVERY_TITLE, String.class);
		preferencesMap.put(DELIVERY_FIRST_NAME, String.class);
		preferencesMap.put(DELIVERY_LAST_NAME, String.class);
		preferencesMap.put(DELIVERY_COMPANY, String.class);
		preferencesMap.put(DELIVERY_STREET_1, String.class);
		preferencesMap.put(DELIVERY_STREET_2, String.class);
		preferencesMap.put(DELIVERY_CITY, String.class);
		preferencesMap.put(DELIVERY_COUNTRY, String.class);
		preferencesMap.put(DELIVERY_POSTAL_CODE, String.class);
		preferencesMap.put(DELIVERY_MOBILE_NUMBER, String.class);
		// The only Integer key, so it must be read with get(DELIVERY_STATE, Integer.class); asking
		// for String.class throws.
		preferencesMap.put(DELIVERY_STATE, Integer.class);
		
		// A Long key, so the value passed to set must be a Long such as 5L, because a plain int
		// literal boxes to Integer and fails the type check.
		preferencesMap.put(LAST_UPDATED_GCM_REGISTRATION_ID, Long.class);
		
		preferencesMap.put(IS_NOT_FIRST_LAUNCH, Boolean.class);
		
		preferencesMap.put(NOT_YET_PASS_SUBSCRIBE, Boolean.class);
	}

	/**
	 * Sanity check key-type pair
	 * @param key key
	 * @param type class
	 * @param <T> type placeholder
	 */
	private <T> void preferencesSanityCheck(String key, Class<T> type) {
		// Rejecting unknown keys first means a misspelled key throws at once instead of silently
		// returning a default from get.
		if (preferencesMap.containsKey(key) == false) {
			throw new IllegalArgumentException("Unknown key " + key);
		}

		Class<?> definedType = preferencesMap.get(key);
		// Class equality is exact, so primitive classes such as int.class do not match the
		// registered wrapper classes and are rejected here.
		if (definedType.equals(type) == false) {
			throw new IllegalArgumentException("Unvalid type " + type.getName()
					+ " for key " + key);
		}
	}

	/**
	 * Set a preference
	 * @param key
	 * @param value
	 * @param <T> type's placeholder
	 */
	public <T> void set(String key, T value) {
		// A null value throws NullPointerException at this point, before any editor is opened.
		Class<?> type = value.getClass();
		preferencesSanityCheck(key, type);
		SharedPreferences.Editor editor = mPreferences.edit();
		// The branch follows the value's runtime class; among the registered keys, only String,
		// Integer, Boolean and Long values get past the sanity check.
		if (type.equals(String.class)) {
			editor.putString(key, (String) value);
		} else if (type.equals(Integer.class) || type.equals(int.class)) {
			editor.putInt(key, (Integer) value);
		} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			editor.putBoolean(key, (Boolean) value);
		} else if (type.equals(Long.class) || type.equals(long.class)) {
			editor.putLong(key, (Long) value);
		} else {
			throw new IllegalArgumentException("Unsupported type "
					+ value.getClass().toString());
		}

		// commit writes to disk synchronously on the calling thread and returns a success flag,
		// which is not read here.
		editor.commit();
	}

	/**
	 * Get a preference
	 * @param key
	 * @param type
	 * @param <T> type's placeholder
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type) {
		// The same check as in set, so reading a key with the wrong class throws instead of
		// returning a default.
		preferencesSanityCheck(key, type);

		Object result = null;
		if (type.equals(String.class)) {
			// Absent keys give defaults: "" for String, 0 for Integer, false for Boolean and 0L
			// for Long, so an unset key reads the same as one holding that default.
			result = mPreferences.getString(key, "");
		} else if (type.equals(Integer.class)) {
			result = mPreferences.getInt(key, 0);
		} else if (type.equals(Boolean.class)) {
			result = mPreferences.getBoolean(key, false);
		} else if (type.equals(Long.class)) {
			result = mPreferences.getLong(key, 0l);
		} else {
			throw new IllegalArgumentException("Unsupported type " + type);
		}

		// The unchecked cast holds because the branch that filled result was selected by the same
		// type object.
		return (T) result;
	}

	
}
