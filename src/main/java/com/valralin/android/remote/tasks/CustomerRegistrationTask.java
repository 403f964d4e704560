/*
 * Registers a new customer by sending the field map with the API session to the web service. The
 * returned string is stored through setApiCustomer, the same slot CustomerLoginTask fills, and is
 * also returned to the caller. The database hooks are empty or return null, so nothing is kept
 * locally.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class CustomerRegistrationTask extends AbstractDataRequest<String> {
	private Map<String, Object> customerMap;
	
	public CustomerRegistrationTask(WebServiceInterface webService, ValraLinApplication application,
			Map<String, Object> customerMap, DataRequestCallback<String> callback) {
		super(webService, application, callback);
		this.customerMap = customerMap;
	}

	@Override
	protected String doRequest() {
		String response = webService.customerRegistration(application.getApiSession(), customerMap);
		application.setApiCustomer(response);
		return response;
	}

	@Override
	protected void writeDataToDatabase(String data) {
		
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected String convertDataFromDatabase(Cursor cursor) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		return false;
	}
}
