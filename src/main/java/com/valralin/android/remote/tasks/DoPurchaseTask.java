/*
 * Confirms a purchase by its id through the web service, using the customer session from
 * getApiCustomer. The service's Boolean result is returned directly, and the database hooks do
 * nothing.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

public class DoPurchaseTask extends AbstractDataRequest<Boolean> {
	private Integer purchaseId;
	
	public DoPurchaseTask(WebServiceInterface webService,
			ValraLinApplication application, Integer purchaseId,
			DataRequestCallback<Boolean> callback) {
		super(webService, application, callback);
		this.purchaseId = purchaseId;
	}

	@Override
	public Boolean doRequest() {
		// Nothing is checked or converted here; a null purchaseId, or a null result from the
		// service, passes straight through.
		return webService.doPurchase(application.getApiCustomer(), purchaseId);
	}

	@Override
	protected void writeDataToDatabase(Boolean data) {
		
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected Boolean convertDataFromDatabase(Cursor cursor) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		return true;
	}

	
}
