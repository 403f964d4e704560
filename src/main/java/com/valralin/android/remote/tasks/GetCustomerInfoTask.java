/*
 * Fetches the customer's details as a raw key-value map, using the session from getApiCustomer,
 * and returns the map unchanged. GetCustomerInfoWithDOBTask calls a separate service method and
 * wraps its map in CustomerData, whereas this task keeps the map form. The database hooks are
 * empty or return null, so nothing is stored.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class GetCustomerInfoTask extends AbstractDatabaseRequest<Map<String, Object>> {

	public GetCustomerInfoTask(WebServiceInterface webService, ValraLinApplication application,
			DataRequestCallback<Map<String, Object>> callback) {
		super(webService, application, callback);
	}

	@Override
	protected Map<String, Object> doRequest() {
		return webService.getCustomerInfo(application.getApiCustomer());
	}

	@Override
	protected void writeDataToDatabase(Map<String, Object> data) {
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected Map<String, Object> convertDataFromDatabase(Cursor cursor) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		return true;
	}

}
