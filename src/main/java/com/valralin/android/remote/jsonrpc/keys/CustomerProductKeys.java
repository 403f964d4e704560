/*
 * Lists the three keys that link an order to a product and maps orderId and productId to String
 * and productQty to Integer.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class CustomerProductKeys {

	public static final String ORDER_ID = "orderId";
	public static final String PRODUCT_ID = "productId";
	/**
	 * Same string as ProductKeys.PRODUCT_QTY, and both classes map it to Integer.
	 */
	public static final String PRODUCT_QTY = "productQty";

	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();
	static {
		keyTypeMapping.put(CustomerProductKeys.ORDER_ID, String.class);
		keyTypeMapping.put(CustomerProductKeys.PRODUCT_ID, String.class);
		keyTypeMapping.put(CustomerProductKeys.PRODUCT_QTY, Integer.class);
	}
}
