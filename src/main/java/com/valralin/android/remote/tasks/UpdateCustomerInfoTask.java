/*
 * Sends a customer's formatted date of birth to the web service and wraps the returned map in an
 * UpdatedCustomerData. The constructor builds the request map once, so the task sends the date as
 * it was at construction time. doRequest then posts that map with the application's customer
 * credentials. Nothing is read from or written to the local database.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.util.Log;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.CustomerData;
import com.valralin.android.model.UpdatedCustomerData;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.HashMap;
import java.util.Map;

public class UpdateCustomerInfoTask extends AbstractDatabaseRequest<UpdatedCustomerData> {
    private static final String TAG = "UpdateCustomerInfoTask";
	/**
	 * Request body; it holds only the "dob" key, set in the constructor.
	 */
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();

	public UpdateCustomerInfoTask(WebServiceInterface webService,
			ValraLinApplication application,
			DataRequestCallback<UpdatedCustomerData> callback,
			CustomerData customerData) {
		super(webService, application, callback);
		String dobWithFormat = customerData.getDateOfBirthWithFormat();

		// Stored without a check, so a null formatted date is sent as a null value.
		requestMap.put("dob", dobWithFormat);
	}

	@Override
	protected UpdatedCustomerData doRequest() {
        Log.d(TAG,"doRequest");
		Map<String, Object> mapCustomerUpdatedData = webService
				.updateCustomerInfo(application.getApiCustomer(), requestMap);
		return new UpdatedCustomerData(mapCustomerUpdatedData);
	}

	@Override
	protected void writeDataToDatabase(UpdatedCustomerData data) {
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected UpdatedCustomerData convertDataFromDatabase(Cursor result) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		return true;
	}
}
