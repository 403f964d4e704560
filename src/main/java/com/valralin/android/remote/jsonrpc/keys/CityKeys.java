/*
 * Names the two keys of a city record and maps both to String, so the city id is text here, while
 * CategoryKeys maps its id to Integer.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class CityKeys {

	public static final String ID = "cityId";
	public static final String NAME = "name";

	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();
	static {
		keyTypeMapping.put(CityKeys.ID, String.class);
		keyTypeMapping.put(CityKeys.NAME, String.class);
	}
}
