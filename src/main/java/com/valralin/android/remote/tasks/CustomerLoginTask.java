/*
 * Signs a customer in. If the same email and password were used last time, it reuses the saved
 * customer session; otherwise it asks the web service for a new one. The email, a password digest
 * and the session id are kept in Preferences. The resulting id goes onto the application through
 * setApiCustomer, where the customer-session tasks read it with getApiCustomer. The login call
 * sends the API session that ApiLoginTask places on the application.
 */
package com.valralin.android.remote.tasks;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.AbstractDataRequest;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;
import com.valralin.android.tools.Logger;
import com.valralin.android.tools.Preferences;
import com.valralin.android.tools.Utils;

import java.security.MessageDigest;

public class CustomerLoginTask extends AbstractDataRequest<String> {
	
	private static final String TAG = "CustomerLoginTask";
	private String email;
	private String password;
	
	public CustomerLoginTask(WebServiceInterface webService, ValraLinApplication application,
			String email, String password, DataRequestCallback<String> callback) {
		super(webService, application, callback);
		this.email = email;
		this.password = password;
	}

	@Override
	protected String doRequest() {
		Log.d(TAG, "doRequest");
		Context context = application.getBaseContext();
		Preferences preferences = new Preferences(context);
		
		String sessionId = getSessionId(preferences);
		String preSessionUsername = getSessionUsername(preferences);
		String preSessionPasswordDigest = getSessionPassword(preferences);
		
		// Becomes true only when the stored email, digest and session id are all non-empty and
		// match. Any mismatch or missing value falls through to a fresh login.
		Boolean sameSessionLogin = false;
		
		//check username, password and session
		if (preSessionUsername != null && preSessionUsername.length() > 0 && preSessionUsername.equals(email)){
			// Compares digests, not passwords: the stored value is checked against one recomputed
			// from the given email and password, so a changed password misses here.
			if (preSessionPasswordDigest != null && preSessionPasswordDigest.length() > 0 && preSessionPasswordDigest.equals(digestPassword(email, password))){
				if (sessionId != null && sessionId.length() > 0){
					sameSessionLogin = true;
					Logger.d("Username, password, and session valid");
				}else {
					Logger.d("Session don't exist");
				}
			}
			else {
				Logger.d("Password is not valid");
			}
		}else {
			Logger.d("Username is not valid");
		}
		
		if (!sameSessionLogin){
			Logger.d("Session identifier is not valid");
			Logger.d("Start request new session");
			
			// The new id and credentials are saved only after this call returns. If customerLogin
			// throws, the stored values stay as they were.
			sessionId = webService.customerLogin(application.getApiSession(), email, password);
			Logger.d(this, "Set new customer session id");
			setSessionUsername(preferences, email);
			setSessionPassword(preferences, digestPassword(email, password));
			setSessionId(preferences, sessionId);
		}else {
			Logger.d("Session identifier is valid");
		}
		application.setApiCustomer(sessionId);
		return sessionId;
	}
	
	private static String getSessionUsername(Preferences preferences){
		return preferences.get("userlogin", String.class);
	}
	
	private static void setSessionUsername(Preferences preferences, String sessionUsername){
		preferences.set("userlogin", sessionUsername);
	}

	private static String getSessionPassword(Preferences preferences){
		return preferences.get("userpwd", String.class);
	}
	
	private static void setSessionPassword(Preferences preferences, String passwordDigest){
		preferences.set("userpwd", passwordDigest);
	}
	
	/**
	 * Runs SHA-256 over the UTF-8 username, one zero byte, then the UTF-8 password, and returns
	 * hex from Utils.toHex. A null password or any exception gives null. A null username is hashed
	 * as the text "null".
	 */
	private static String digestPassword(String username, String pass){
		if (pass == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(String.valueOf(username).getBytes("UTF-8"));
			// The separator keeps inputs apart: user "ab" with password "c" hashes "ab\0c", while
			// user "a" with password "bc" hashes "a\0bc".
			digest.update((byte) 0);
			return Utils.toHex(digest.digest(pass.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Kept apart from the API session that ApiLoginTask stores under "saved_session_id".
	 */
	private static String getSessionId(Preferences preferences){
		return preferences.get("saved_customer_session_id",String.class);
	}
	
	private static void setSessionId(Preferences preferences, String sessionId){
		preferences.set("saved_customer_session_id", sessionId);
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
