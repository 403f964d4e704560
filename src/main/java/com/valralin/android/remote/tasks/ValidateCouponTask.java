/*
 * Asks the web service to check a coupon code for a product and quantity, and passes the raw
 * response map to the callback. The constructor builds the request map once, and doRequest sends
 * it with the application's customer credentials. None of the local database steps does anything.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.HashMap;
import java.util.Map;

public class ValidateCouponTask extends AbstractDatabaseRequest<Map<String, Object>>{
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();
	
	public ValidateCouponTask(WebServiceInterface webService,
			ValraLinApplication application,
			DataRequestCallback<Map<String, Object>> callback, String productId,
			int quantity, String couponCode) {
		super(webService, application, callback);
		// A null product id or coupon code is sent as an empty string, so neither key ever holds
		// null. The quantity is sent as given, boxed to Integer.
		requestMap.put("productId", productId == null ? "" : productId);
		requestMap.put("quantity", quantity);
		requestMap.put("couponCode", couponCode == null ? "" : couponCode);
	}

	@Override
	protected Map<String, Object> doRequest() {
		return webService.validateCoupon(application.getApiCustomer(), requestMap);
	}

	@Override
	protected void writeDataToDatabase(Map<String, Object> data) {
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected Map<String, Object> convertDataFromDatabase(Cursor result) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		return true;
	}

	
}
