/*
 * Decides at launch whether to open the main screen or a move notice screen, based on a status
 * JSON fetched over HTTP. onCreate starts a background task. doInBackground downloads and parses
 * the document and turns any failure into a null result. onPostExecute runs on the main thread and
 * opens one of the two activities. Both paths finish this activity, so it leaves the back stack
 * once the check is done.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.analytics.tracking.android.Log;
import com.valralin.android.client.my.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	private static final String URL_CHECK_STATUS_ENSOGO = "http://status.example/move_status_sg.json";
	private static final String KEY_STATUS_TO_LINK = "to_link_android";
	private static final String KEY_STATUS_IS_MOVE = "is_move";
	/**
	 * Used when the status says to move but gives no link under KEY_STATUS_TO_LINK.
	 */
	private static final String DEFAULT_TO_LINK = "http://status.example/movetoensogo.html";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        
        // check status by get json from url to check is application move to ensogo
        // 
		CheckStatusMoveToEnsogo requestStatusMoveToEnsogo = new CheckStatusMoveToEnsogo();
		requestStatusMoveToEnsogo.execute();
    }
    
    // open main screen
    //
    public void openMainActivity() {
    	Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);
	    finish();
    }
    
    // open Move To Ensogo Activity
    //
    public void openMoveToEnsogoActivity(String toLink) {
    	Intent intent = new Intent(this, MoveToEnsogoActivity.class);
    	intent.putExtra("TO_LINK", toLink);
	    startActivity(intent);
	    finish();
    }
    // read string
    // 
    public static String readString(InputStream inputStream) throws IOException {
    	ByteArrayOutputStream into = new ByteArrayOutputStream();
    	byte[] buf = new byte[4096];
    	// Copies 4096-byte chunks until read returns -1 at end of stream, then decodes the whole
    	// body as UTF-8 at once, so multi-byte characters split across chunks stay intact.
    	for (int n; 0 < (n = inputStream.read(buf));) {
    		into.write(buf, 0, n);
    	}
    	into.close();
    	return new String(into.toByteArray(), "UTF-8");
    }
    
    // Check status ensogo by get json data from URL_CHECK_STATUS_ENSOGO
    //
	private class CheckStatusMoveToEnsogo extends AsyncTask<Void, Void, JSONObject> {	
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			URL urlCheckStatus;
			HttpURLConnection urlConnection = null;
			
			JSONObject response = null;
			// Any failure, whether network or a body that is not JSON, is caught here and leaves
			// response null, which onPostExecute treats the same as no move.
			try {
				urlCheckStatus = new URL(URL_CHECK_STATUS_ENSOGO);
				urlConnection = (HttpURLConnection) urlCheckStatus.openConnection();
				InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String responseAsString = readString(inputStream);
				
				Log.d("Response Status Ensogo: " + responseAsString);
				
				response = new JSONObject(responseAsString);						
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {			
				// connection stays null if the URL or openConnection failed; otherwise it is
				// disconnected on both success and failure.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}		
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			// Handle result json data got from url to open main screen or open Move To Ensogo screen
			//
			if (result == null || !result.optBoolean(KEY_STATUS_IS_MOVE)) {
				openMainActivity();
			}
			else {
				Log.d("Result json: " + result.toString());
				String toLink;
				try {
					// For example, {"is_move": true} with no to_link_android makes getString
					// throw, and the default link is used instead.
					toLink = result.getString(KEY_STATUS_TO_LINK);
				} catch (JSONException e) {
					Log.e(e.toString());
					toLink = DEFAULT_TO_LINK;
				}
				// open Move To Ensogo Activity with parameter link
				openMoveToEnsogoActivity(toLink);
			}		
		}
		
	}
}
