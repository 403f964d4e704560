/*
 * Two key strings for a payment option, name and type, with no type map.
 */
package com.valralin.android.remote.jsonrpc.keys;

public class PaymentOptionKeys {

	// Payment Option Keys
	public static final String NAME = "name";
	public static final String TYPE = "type";
}
