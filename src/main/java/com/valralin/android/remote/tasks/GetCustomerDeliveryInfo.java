/*
 * Fetches the customer's delivery entries from the web service as a DeliveryData array, using the
 * session from getApiCustomer. The array is returned as the service gives it, and none of the
 * database hooks store or read anything.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.util.Log;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.DeliveryData;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

public class GetCustomerDeliveryInfo extends AbstractDataRequest<DeliveryData[]> {
	private static final String TAG = "GetCustomerDeliveryInfo";
	
	public GetCustomerDeliveryInfo(WebServiceInterface webService,
			ValraLinApplication application, DataRequestCallback<DeliveryData[]> callback) {
		super(webService, application, callback);
	}

	@Override
	protected DeliveryData[] doRequest() {
		Log.d(TAG, "doRequest");
		// Unlike DealCheckCreditTask, nothing is wrapped here; the service's array, or a null,
		// reaches the caller unchanged.
		return webService.getCustomerDeliveryInfo(application.getApiCustomer());
	}

	@Override
	protected void writeDataToDatabase(DeliveryData[] data) {
		
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected DeliveryData[] convertDataFromDatabase(Cursor cursor) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		return true;
	}

}
