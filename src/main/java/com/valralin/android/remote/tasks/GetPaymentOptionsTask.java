/*
 * Fetches the payment options for the application's API customer straight from the web service,
 * with no local caching. The database hooks write nothing, and the query and the conversion both
 * return null. hasCustomerSession returns true, which matches the customer passed to the web call.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class GetPaymentOptionsTask extends AbstractDataRequest<Map<String, Object>[]> {
    public GetPaymentOptionsTask(WebServiceInterface webService, ValraLinApplication application, DataRequestCallback<Map<String, Object>[]> callback) {
        super(webService, application, callback);
    }

    @Override
    protected Map<String, Object>[] doRequest() {
        // The web service result is passed back as it is, null included.
        return webService.getPaymentOptions(application.getApiCustomer());
    }

    @Override
    protected void writeDataToDatabase(Map<String, Object>[] result) {
        // not required
    }

    @Override
    protected Cursor doQuery() {
        // not required
        return null;
    }

    @Override
    protected Map<String, Object>[] convertDataFromDatabase(Cursor cursor) {
        // not required
        return null;
    }

    @Override
    protected boolean hasCustomerSession() {
        return true;
    }
}
