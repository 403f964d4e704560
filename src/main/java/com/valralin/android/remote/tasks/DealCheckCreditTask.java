/*
 * Asks the web service for the customer's deal credit, sending the session from getApiCustomer,
 * and wraps the returned map in DealCreditData. Nothing is cached: the write hook is empty and the
 * query and conversion hooks return null.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.util.Log;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.DealCreditData;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class DealCheckCreditTask extends AbstractDataRequest<DealCreditData> {
	public static final String TAG = "DealCheckCredit";
	
	public DealCheckCreditTask(WebServiceInterface webService, ValraLinApplication application,
			DataRequestCallback<DealCreditData> callback) {
		super(webService, application, callback);
	}

	@Override
	protected DealCreditData doRequest() {
		Log.d(TAG, "doRequest");
		Map<String, Object> mapResult = webService.dealCheckCredit(application.getApiCustomer());
		return new DealCreditData(mapResult);
	}

	@Override
	protected void writeDataToDatabase(DealCreditData data) {
		
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected DealCreditData convertDataFromDatabase(Cursor cursor) {
		
		return null;
	}


	@Override
	protected boolean hasCustomerSession() {
		// Returns true, as every task here that sends getApiCustomer does; the login and
		// registration tasks return false.
		return true;
	}

}
