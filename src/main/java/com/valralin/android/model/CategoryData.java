/*
 * Wraps one category map and keeps only its Integer id, which stays null when the map or its
 * "categoryId" key is missing.
 */
package com.valralin.android.model;

import java.util.Map;

/**
 * One deal category, read from a category map (CategoryKeys). Only the id is used: it finds the
 * pager page of a category named by a push.
 */
public class CategoryData {
	private Integer id;

	/**
	 * The id is the map's Integer "categoryId"; it stays null when the key is missing.
	 */
	public CategoryData(Map<String, Object> category) {
		if (category != null && category.containsKey("categoryId")) {
			id = (Integer) category.get("categoryId");
		}
	}

	public Integer getId() {
		return id;
	}
}
