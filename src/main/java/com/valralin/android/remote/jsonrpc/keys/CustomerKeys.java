/*
 * Defines the keys of a customer record, the fixed codes used as gender values, and two
 * key-to-class maps of different size. The first map holds only id, email and the two names. The
 * second holds those four plus address fields, language and three Long-valued time fields. Keys
 * absent from a map have no entry, so a lookup for them returns null.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class CustomerKeys {

	// Customer Keys
	public static final String ID = "customerId";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "passwd";
	public static final String FIRST_NAME = "firstname";
	public static final String LAST_NAME = "lastname";
	public static final String STREET = "street";
	public static final String POSTCODE = "postcode";
	public static final String CITY = "city";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";
	public static final String GENDER = "gender";
	public static final String DATE_OF_BIRTH = "dob";
	public static final String CREATED_AT = "createdAt";
	public static final String MODIFIED_AT = "modifiedAt";
	public static final String IS_UPDATE_SUCCESS = "isUpdateSuccess";
	
	/**
	 * Gender codes are strings, not numbers: "0", "1" and "X". The GENDER key itself appears in
	 * neither map.
	 */
	public static final String GENDER_MALE = "0";
	public static final String GENDER_FEMALE = "1";
	public static final String GENDER_UNKNOWN = "X";

	/**
	 * Four entries, all String; PASSWORD, COUNTRY, GENDER and IS_UPDATE_SUCCESS are left out here
	 * and in the second map as well.
	 */
	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();
	static {
		keyTypeMapping.put(CustomerKeys.ID, String.class);
		keyTypeMapping.put(CustomerKeys.EMAIL, String.class);
		keyTypeMapping.put(CustomerKeys.FIRST_NAME, String.class);
		keyTypeMapping.put(CustomerKeys.LAST_NAME, String.class);
	}
	/**
	 * A superset of keyTypeMapping with seven more entries: createdAt, modifiedAt and dob map to
	 * Long, and every other entry maps to String. A key added to one map is not added to the other
	 * automatically.
	 */
	public static HashMap<String, Class<?>> keyTypeMappingWithDOB = new HashMap<String, Class<?>>();
	static {
		keyTypeMappingWithDOB.put(CustomerKeys.ID, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.EMAIL, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.FIRST_NAME, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.LAST_NAME, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.STREET, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.POSTCODE, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.CITY, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.LANGUAGE, String.class);
		keyTypeMappingWithDOB.put(CustomerKeys.CREATED_AT, Long.class);
		keyTypeMappingWithDOB.put(CustomerKeys.MODIFIED_AT, Long.class);
		keyTypeMappingWithDOB.put(CustomerKeys.DATE_OF_BIRTH, Long.class);
	}
}
