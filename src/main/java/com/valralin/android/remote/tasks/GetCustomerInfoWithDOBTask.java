/*
 * Fetches customer details through getCustomerInfoWithDOB, using the session from getApiCustomer,
 * and wraps the returned map in a CustomerData model. It extends AbstractDatabaseRequest but
 * leaves every database hook empty or returning null, so no result is stored or read locally.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.util.Log;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.CustomerData;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class GetCustomerInfoWithDOBTask extends AbstractDatabaseRequest<CustomerData> {
	private static final String TAG = "GetCustomerInfoWithDOBTask";
	
	public GetCustomerInfoWithDOBTask(WebServiceInterface webService, ValraLinApplication application,
			DataRequestCallback<CustomerData> callback) {
		super(webService, application, callback);
	}

	@Override
	protected CustomerData doRequest() {
		Log.d(TAG, "doRequest");
		Map<String, Object> customerDataInMap = webService.getCustomerInfoWithDOB(application.getApiCustomer());
		// The map is handed to the CustomerData constructor exactly as the service returned it,
		// with no check for null or missing keys.
		return new CustomerData(customerDataInMap);
	}

	@Override
	protected void writeDataToDatabase(CustomerData customerData) {
		
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected CustomerData convertDataFromDatabase(Cursor cursor) {
		return null;
	}


	@Override
	protected boolean hasCustomerSession() {
		return true;
	}

}
