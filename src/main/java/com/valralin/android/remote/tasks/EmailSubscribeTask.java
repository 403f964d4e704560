/*
 * Subscribes an email address through the web service, sending the API session, the address and
 * EmailSubscribe.getCodeDevice(). The returned map is wrapped in EmailSubscribe. Although the
 * class extends AbstractDatabaseRequest, its database hooks are empty or return null, so nothing
 * is stored.
 */
package com.valralin.android.remote.tasks;

import android.database.Cursor;
import android.util.Log;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.model.EmailSubscribe;
import com.valralin.android.remote.AbstractDatabaseRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;

import java.util.Map;

public class EmailSubscribeTask extends AbstractDatabaseRequest<EmailSubscribe> {
	private static final String TAG = "EmailSubscribeTask";
	private String email;
	
	public EmailSubscribeTask(WebServiceInterface webService, ValraLinApplication application,
			DataRequestCallback<EmailSubscribe> callback, String email) {
		super(webService, application, callback);
		this.email = email;
	}

	@Override
	protected EmailSubscribe doRequest() {
		Log.d(TAG, "doRequest");
		Map<String, Object> resultSubscribe = webService.emailSubscribe(application.getApiSession(), email, EmailSubscribe.getCodeDevice());
		return new EmailSubscribe(resultSubscribe);
	}

	@Override
	protected void writeDataToDatabase(EmailSubscribe data) {
		
	}

	@Override
	protected Cursor doQuery() {
		return null;
	}

	@Override
	protected EmailSubscribe convertDataFromDatabase(Cursor cursor) {
		return null;
	}

	@Override
	protected boolean hasCustomerSession() {
		// Returns false; only the API session from getApiSession is sent, never getApiCustomer.
		return false;
	}

}
