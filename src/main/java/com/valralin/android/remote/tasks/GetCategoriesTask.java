/*
 * Fetches one city's categories from the web service, stamps each with its position, replaces the
 * local Category table, and reads the table back in that order. doRequest clears the table before
 * writeDataToDatabase bulk-inserts the new rows. doQuery then sorts on the stamped categoryOrder,
 * so the server's order survives the round trip.
 */
package com.valralin.android.remote.tasks;

import android.content.ContentValues;
import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.Category;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class GetCategoriesTask extends AbstractDatabaseRequest<Map<String, Object>[]> {
	
	protected String cityId;
	
	public GetCategoriesTask(WebServiceInterface webService, ValraLinApplication application,
			String cityId, DataRequestCallback<Map<String, Object>[]> callback) {
		super(webService, application, callback);
		this.cityId = cityId;
	}

	@Override
	protected Map<String, Object>[] doRequest() {
		Map<String, Object>[] result = webService.getCategories(application.getApiSession(), cityId);
		
		/* insert category order */
		for (int n = 0; n < result.length; n++) {
			// Stores the array index. For example, the third category returned gets categoryOrder
			// 2, and doQuery sorts ascending on it.
			result[n].put("categoryOrder", n);
		}
		
		/* remove old category of product */
		contentResolver.delete(Category.CONTENT_URI, null, null);
		
		return result;
	}

	@Override
	protected void writeDataToDatabase(Map<String, Object>[] data) {
		ContentValues[] contentValues = mapArrayToContentValuesArray(data);
		contentResolver.bulkInsert(Category.CONTENT_URI, contentValues);
	}

	@Override
	protected Cursor doQuery() {
		String sortOrder = "categoryOrder ASC";
		return contentResolver.query(Category.CONTENT_URI, null, null, null, sortOrder);
	}

	@Override
	protected Map<String, Object>[] convertDataFromDatabase(Cursor cursor) {
		return cursorToMapArray(cursor, Category.keyTypeMapping);
	}

	@Override
	protected boolean hasCustomerSession() {
		return false;
	}

}
