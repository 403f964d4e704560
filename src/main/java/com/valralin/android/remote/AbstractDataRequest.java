/*
 * Base for requests that fetch a T from the web service and cache it in the local database.
 * executeRequest runs doRequest and stores non-null results through writeDataToDatabase.
 * executeQuery runs doQuery, places the cursor on its first row, converts it with
 * convertDataFromDatabase and closes the cursor. Subclasses supply the five hooks, and isObsolete
 * is a flag kept for callers, false at creation.
 */
package com.valralin.android.remote;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public abstract class AbstractDataRequest<T> {
	protected WebServiceInterface			webService;
	protected ValraLinApplication		application;
	protected DataRequestCallback<T>		callback;
	protected boolean						isObsolete;

	/*********************************************************************
	 * Constructor
	 ********************************************************************/
	public AbstractDataRequest(WebServiceInterface webService, ValraLinApplication application, DataRequestCallback<T> callback) {
		this.webService = webService;
		this.application = application;
		this.callback = callback;
		this.isObsolete = false;
	}

	/*********************************************************************
	 * Abstract methods
	 ********************************************************************/
	protected abstract boolean hasCustomerSession();

	protected abstract T doRequest();

	protected abstract Cursor doQuery();

	protected abstract void writeDataToDatabase(T object);

	protected abstract T convertDataFromDatabase(Cursor cursor);

	/*********************************************************************
	 * Getting methods
	 ********************************************************************/

	public DataRequestCallback<T> getCallback() {
		return this.callback;
	}

	/*********************************************************************
	 * Internal methods
	 ********************************************************************/
	public final T executeRequest() {
		T object = this.doRequest();
		// A null result skips the write and is returned to the caller as null.
		if (object != null)
			this.writeDataToDatabase(object);

		return object;
	}

	public final T executeQuery() {
		Cursor cursor = this.doQuery();
		// A null or empty cursor yields null; an empty one is closed first.
		if (cursor == null)
			return null;
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		// The converter starts at the first row and may advance further; the cursor is closed
		// right after, so it must not be kept.
		cursor.moveToFirst();
		T result = this.convertDataFromDatabase(cursor);
		cursor.close();
		return result;
	}

	/*********************************************************************
	 * Utils
	 ********************************************************************/
	protected void sortMapArrayByStringValue(Map<String, Object>[] mapArray, final String key) {
		// Sorts in place, ascending by String order, which is case-sensitive. Every map needs a
		// non-null String under key.
		Arrays.sort(mapArray, new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> object1, Map<String, Object> object2) {
				String value1 = (String) object1.get(key);
				String value2 = (String) object2.get(key);
				return value1.compareTo(value2);
			}

		});
	}

	// database flag
	public boolean isObsolete() {
		return this.isObsolete;
	}

	public void setObsolete(boolean isObsolete) {
		this.isObsolete = isObsolete;
	}

}
