/*
 * Defines the string keys of a category record and a map from each of the four keys to the class
 * its value is read as: ID and CATEGORY_ORDER map to Integer, NAME and ICON to String.
 */
package com.valralin.android.remote.jsonrpc.keys;

import java.util.HashMap;

public class CategoryKeys {

	public static final String ID = "categoryId";
	public static final String NAME = "name";
	public static final String ICON = "icon";
	public static final String CATEGORY_ORDER = "categoryOrder";

	/**
	 * The static block fills this map once when the class loads, and the map is public and
	 * mutable, so a put by any caller is visible to every other user.
	 */
	public static HashMap<String, Class<?>> keyTypeMapping = new HashMap<String, Class<?>>();
	static {
		keyTypeMapping.put(CategoryKeys.ID, Integer.class);
		keyTypeMapping.put(CategoryKeys.NAME, String.class);
		keyTypeMapping.put(CategoryKeys.ICON, String.class);
		keyTypeMapping.put(CategoryKeys.CATEGORY_ORDER, Integer.class);
	}
}
