/*
 * Holds the keys for a coupon request and its result. Only the request-side keys get a class in
 * the map below.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class CouponKeys {

	public static final String COUPON_PRODUCT_ID = "productId";
	public static final String COUPON_QUANTITY = "quantity";
	public static final String COUPON_CODE = "couponCode";
	public static final String COUPON_RESULT_VALID = "couponValid";
	public static final String COUPON_RESULT_AMOUNT = "couponAmount";
	public static final String COUPON_RESULT_MESSAGE = "msg";
	/**
	 * Same string as COUPON_CODE, so the request and the result share one key, and the single
	 * couponCode entry in the map covers both.
	 */
	public static final String COUPON_RESULT_CODE = "couponCode";

	/**
	 * The map has three entries, all String, including quantity; couponValid, couponAmount and msg
	 * have no entry, so HashMap.get returns null for them.
	 */
	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();
	static {
		keyTypeMapping.put(CouponKeys.COUPON_PRODUCT_ID, String.class);
		keyTypeMapping.put(CouponKeys.COUPON_QUANTITY, String.class);
		keyTypeMapping.put(CouponKeys.COUPON_CODE, String.class);
	}
}
