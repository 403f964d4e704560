package com.valralin.android.remote.tasks;

import android.content.Context;
import android.database.Cursor;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;
import com.valralin.android.tools.Logger;
import com.valralin.android.tools.Preferences;

/**
 * Obtains the API session, reusing the one stored under "saved_session_id" when present. Nothing
 * is cached in the database, so the query and conversion hooks return null.
 */
public class ApiLoginTask extends AbstractDataRequest<String> {

	public ApiLoginTask(WebServiceInterface webService, ValraLinApplication application,
			DataRequestCallback<String> callback) {
		super(webService, application, callback);
	}

	@Override
	public String doRequest() {
		Context context = application.getBaseContext();
		Preferences preferences = new Preferences(context);
		
		//get session id
		String sessionId = getSessionId(preferences);
		
		//if login has been done before then use the existing session
		if (sessionId != null && sessionId.length() != 0){
			Logger.d("Session Has been Saved Before");
		}else {
			
			//ask for session and persist it
			sessionId = webService.apiLogin();
			// Whatever apiLogin returns is persisted, so later runs skip the service call.
			setSessionId(preferences, sessionId);
			Logger.d("Session Never been Created Before");
		}
		
		//save it in application
		application.setApiSession(sessionId);
		
		//return the session
		return sessionId;
	}
	
	/**
	 * Get already stored session
	 * @param preferences
	 * @return session id
	 */
	private static String getSessionId(Preferences preferences){
		return preferences.get("saved_session_id",String.class);
	}
	
	/**
	 * Save session to preference
	 * @param preferences
	 * @param sessionId
	 */
	private static void setSessionId(Preferences preferences, String sessionId){
		preferences.set("saved_session_id",sessionId);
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
