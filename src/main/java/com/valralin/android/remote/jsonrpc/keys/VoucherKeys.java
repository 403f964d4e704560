/*
 * Names the seven voucher keys and maps each to a class. purchasedAt is a String here, unlike the
 * Long date fields in ProductKeys and CustomerKeys, and used is the only key in these classes that
 * maps to Boolean.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class VoucherKeys {

	// Voucher Keys
	public static final String ID = "voucherId";
	public static final String PRODUCT_ID = "productId";
	public static final String ORDER_ID = "orderId";
	public static final String RECIPIENT = "recipient";
	public static final String PURCHASED_AT = "purchasedAt";
	public static final String REDEMPTION_ADDRESS = "redemptionAddress";
	public static final String USED = "used";

	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();

	static {
		keyTypeMapping.put(ID, String.class);
		keyTypeMapping.put(PRODUCT_ID, String.class);
		keyTypeMapping.put(ORDER_ID, String.class);
		keyTypeMapping.put(RECIPIENT, String.class);
		keyTypeMapping.put(PURCHASED_AT, String.class);
		keyTypeMapping.put(REDEMPTION_ADDRESS, String.class);
		// A lookup for any key outside these seven returns null from HashMap.get.
		keyTypeMapping.put(USED, Boolean.class);
	}
}
