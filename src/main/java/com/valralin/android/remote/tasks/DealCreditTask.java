/*
 * Applies deal credit to a purchase. It builds a parameter map from the purchase's deal id, its
 * quantity and the amount to use, sends it with the customer session, and wraps the response map
 * in DealCreditData. Results are not stored in the database.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.util.Log;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.DealCreditData;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.HashMap;
import java.util.Map;

public class DealCreditTask extends AbstractDataRequest<DealCreditData> {
	public static final String TAG = "DealCredit";
	
	/**
	 * These fields are public, so callers can change them before the task runs; doRequest reads
	 * them only when it executes.
	 */
	public PurchaseData purchaseData;
	public Double amountToUse;
	
	public DealCreditTask(WebServiceInterface webService, ValraLinApplication application,
			DataRequestCallback<DealCreditData> callback, PurchaseData purchaseData, Double amountToUse) {
		super(webService, application, callback);
		this.purchaseData = purchaseData;
		this.amountToUse = amountToUse;
	}

	@Override
	protected DealCreditData doRequest() {
		Log.d(TAG, "doRequest");
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("productId", purchaseData.getDeal().dealId());
		params.put("quantity", purchaseData.getQuantity());
		// amountToUse is put as given, so a null Double enters the map as a null value, which
		// HashMap accepts.
		params.put("dealCredit", amountToUse);
		
		return new DealCreditData(webService.dealCredit(application.getApiCustomer(), params));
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
		return true;
	}

}
