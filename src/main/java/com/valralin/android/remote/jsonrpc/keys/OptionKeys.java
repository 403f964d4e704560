/*
 * Holds four key strings for a product option and has no type map; PRODUCT_ID is the same string
 * as ProductKeys.ID.
 */
package com.valralin.android.remote.jsonrpc.keys;

public class OptionKeys {

	// Option Keys
	public static final String PRODUCT_ID = "productId";
	public static final String NAME = "name";
	public static final String DELIVERY = "delivery";
	public static final String PRICE = "price";
}
