/*
 * Fetches the city list for the application's API session and language and sorts it by name.
 * doRequest clears the City table, and writeDataToDatabase then bulk-inserts the sorted rows;
 * doQuery reads the whole table back.
 */
package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.City;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class GetCitiesTask extends AbstractDatabaseRequest<Map<String, Object>[]> {


	public GetCitiesTask(WebServiceInterface webService, ValraLinApplication application,
			DataRequestCallback<Map<String, Object>[]> callback) {
		super(webService, application, callback);
	}

	@Override
	protected Map<String, Object>[] doRequest() {
		Map<String, Object>[] result = webService.getCities(application.getApiSession(), application.getApiLanguage());
		
		/* sort by name */
		sortMapArrayByStringValue(result, "name");
		
		/* clean city table */
		contentResolver.delete(City.CONTENT_URI, null, null);	
		
		return result;
	}

	@Override
	protected void writeDataToDatabase(Map<String, Object>[] data) {
		ContentValues[] contentValues = mapArrayToContentValuesArray(data);
		contentResolver.bulkInsert(City.CONTENT_URI, contentValues);
	}

	@Override
	protected Cursor doQuery() {
		return contentResolver.query(City.CONTENT_URI, null, null, null, null);
	}

	@Override
	protected Map<String, Object>[] convertDataFromDatabase(Cursor cursor) {
		return cursorToMapArray(cursor, City.keyTypeMapping);
	}

	@Override
	protected boolean hasCustomerSession() {
		return false;
	}

}
