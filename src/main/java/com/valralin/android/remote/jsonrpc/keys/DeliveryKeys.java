/*
 * Holds two sets of delivery address keys and has no type map. The first set is all lowercase, and
 * the RESPONSE_KEY_ set uses camelCase for multi-word names, so code must pick the set that
 * matches the data it reads or writes.
 */
package com.valralin.android.remote.jsonrpc.keys;

public class DeliveryKeys {

	public static final String TITLE = "title";
	public static final String FIRST_NAME = "firstname";
	public static final String LAST_NAME = "lastname";
	public static final String STREET_ADDRESS_1 = "streetaddress1";
	public static final String STREET_ADDRESS_2 = "streetaddress2";
	public static final String POSTAL_CODE = "postalcode";
	public static final String CITY = "city";
	public static final String COUNTRY = "country";
	public static final String COMPANY = "company";
	public static final String STATE_CODE = "state";
	public static final String MOBILE_NUMBER = "mobilenumber";
	public static final String IS_SAME_AS_BILLING_INFO = "sameasbillinfo";

	/**
	 * Six of these differ from their lowercase counterparts only in letter case (firstname vs
	 * firstName, mobilenumber vs mobileNumber), so the sets can't be swapped. city, country,
	 * company and state are the same strings in both sets. TITLE and IS_SAME_AS_BILLING_INFO have
	 * no counterpart here.
	 */
	public static final String RESPONSE_KEY_FIRST_NAME = "firstName";
	public static final String RESPONSE_KEY_LAST_NAME = "lastName";
	public static final String RESPONSE_KEY_STREET_ADDRESS_1 = "streetAddress1";
	public static final String RESPONSE_KEY_STREET_ADDRESS_2 = "streetAddress2";
	public static final String RESPONSE_KEY_POSTAL_CODE = "postalCode";
	public static final String RESPONSE_KEY_CITY = "city";
	public static final String RESPONSE_KEY_COUNTRY = "country";
	public static final String RESPONSE_KEY_COMPANY = "company";
	public static final String RESPONSE_KEY_STATE = "state";
	public static final String RESPONSE_KEY_MOBILE_NUMBER = "mobileNumber";
}
