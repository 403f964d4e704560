/*
 * Names the two result keys of an email subscription and maps both to String, including success,
 * which DealCreditKeys maps to Integer.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class EmailSubscribeKeys {
	public static final String SUBSCRIBE_SUCCESS = "success";
	public static final String SUBSCRIBE_MESSAGE = "msg";

	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();
	static {
		keyTypeMapping.put(EmailSubscribeKeys.SUBSCRIBE_SUCCESS, String.class);
		keyTypeMapping.put(EmailSubscribeKeys.SUBSCRIBE_MESSAGE, String.class);
	}
}
