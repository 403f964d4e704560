/*
 * Sends a registration id to the web service with the application's API session and passes the
 * service's Boolean answer to the callback. No local database work is done: the query, conversion
 * and write steps are empty, and the task reports that it needs a customer session.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

public class TokenRegistrationTask extends AbstractDataRequest<Boolean> {

    private String registrationId;

    public TokenRegistrationTask(WebServiceInterface webService, ValraLinApplication application, String registrationId, DataRequestCallback<Boolean> callback) {
        super(webService, application, callback);
        this.registrationId = registrationId;
    }

    @Override
    public Boolean doRequest() {
        // The service's Boolean is returned unchecked, so a null from the service reaches the
        // caller as null.
        return webService.tokenRegistration(application.getApiSession(), registrationId, 1);
    }

    @Override
    protected void writeDataToDatabase(Boolean data) {

    }

    @Override
    protected Cursor doQuery() {
        return null;
    }

    @Override
    protected Boolean convertDataFromDatabase(Cursor result) {
        return null;
    }

    @Override
    protected boolean hasCustomerSession() {
        return true;
    }

}
