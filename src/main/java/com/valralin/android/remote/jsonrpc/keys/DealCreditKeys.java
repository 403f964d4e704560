/*
 * Holds the keys for a deal-credit request and its result. The map types only the five result
 * fields, so productId, dealCredit and quantity have no class entry.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class DealCreditKeys {

	public static final String IS_SUCCESS = "success";
	public static final String MESSAGE = "msg";
	public static final String AVAILABLE_CREDIT = "available";
	public static final String USING_CREDIT = "useCredit";
	public static final String REST_CREDIT = "restCredit";
	public static final String DEAL_CREDIT_PRODUCT_ID = "productId";
	public static final String DEAL_CREDIT_AMOUNT_USE = "dealCredit";
	public static final String DEAL_CREDIT_QUANTITY = "quantity";
	/**
	 * Same string as DEAL_CREDIT_AMOUNT_USE, so the two constants name a single key.
	 */
	public static final String DEAL_CREDIT_PURCHASE = "dealCredit";

	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();
	static {
		// Here "success" maps to Integer, while EmailSubscribeKeys maps the same string to String,
		// so the class a caller gets depends on which map it uses.
		keyTypeMapping.put(DealCreditKeys.IS_SUCCESS, Integer.class);
		keyTypeMapping.put(DealCreditKeys.AVAILABLE_CREDIT, Double.class);
		keyTypeMapping.put(DealCreditKeys.USING_CREDIT, Double.class);
		keyTypeMapping.put(DealCreditKeys.REST_CREDIT, Double.class);
		keyTypeMapping.put(DealCreditKeys.MESSAGE, String.class);
	}
}
