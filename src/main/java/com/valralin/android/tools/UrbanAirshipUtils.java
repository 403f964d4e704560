/*
 * Static helpers around the Urban Airship SDK. They start the SDK, switch push on or off, read the
 * push ID, route push intents to the app's receiver, add tags, and report activity start and stop.
 * There is also a dialog for coupons that arrive in intent extras. enablePush is the method that
 * starts the SDK with takeOff; the other methods reach the SDK through its shared instances.
 * showCouponNotification shows a coupon only once per intent, because it removes the coupon extras
 * after building the dialog.
 */
package com.valralin.android.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.valralin.android.IntentReceiver;
import com.valralin.android.client.my.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.util.UAStringUtil;

import java.util.Set;

/**
 * Urban Airship Util
 */
public class UrbanAirshipUtils {

	/**
	 * Enable Push Notification
	 * @param application
	 */
	public final static void enablePush(Application application) {
		// push notification
		AirshipConfigOptions options = AirshipConfigOptions
				.loadDefaultOptions(application.getApplicationContext());

		// The SDK is started with the default options loaded from the application context before
		// push is enabled.
		UAirship.takeOff(application, options);

		PushManager.enablePush();
	}
	
	/**
	 * Get APID
	 * @return
	 */
	public final static String getAPID() {
		return PushManager.shared().getAPID();
	}
	
	/**
	 * Set Custom Handling Push Events
	 */
	public final static void setCustomHandlingPushEvents() {
		// From this call on, push events are delivered to IntentReceiver.
		PushManager.shared().setIntentReceiver(IntentReceiver.class);
	}
	
	/**
	 * Set push notification as enable/disable
	 * @param isEnable
	 */
	public final static void setPushNotificationAsEnable(Boolean isEnable) {
		// A null isEnable throws NullPointerException when it is unboxed.
		if (isEnable) {
			PushManager.enablePush();
		} else {
			PushManager.disablePush();
		}
	}
	
	/**
	 * Start AnalyticsStarted 
	 * @param activity
	 */
	public final static void startAnalyticsStarted(Activity activity) {
		// Pair each call with stopAnalyticsStopped for the same activity so the SDK receives
		// matching start and stop events.
		UAirship.shared().getAnalytics().activityStarted(activity);
	}
	
	/**
	 * Stop AnalyticsStopped
	 * @param activity
	 */
	public final static void stopAnalyticsStopped(Activity activity) {
		UAirship.shared().getAnalytics().activityStopped(activity);
	}
	
	/**
	 * Add Urban Airship Tag
	 * @param tag
	 */
	public static final void addTag(String tag) {
		// Null or empty tags are ignored, and setTags is called only when the tag is not already
		// in the current set.
		if (!UAStringUtil.isEmpty(tag)) {
			final Set<String> currentTags = PushManager.shared().getTags();
			if (!currentTags.contains(tag)) {
				currentTags.add(tag);
				PushManager.shared().setTags(currentTags);
			}
		}
	}
	
	/**
	 * Show the alert dialog about coupon received when retrieving a data
	 * @param context
	 */
	public static final void showCouponNotification(final Context context, final Intent data) {
		// Does nothing unless the intent carries a "CouponCode" extra; the "CouponMessage" extra
		// is optional.
		if (data != null && data.hasExtra("CouponCode")) {
			// Get the coupon with intent extras
			final String couponCode = data.getStringExtra("CouponCode");
			String couponMessage = null; 
			if (data.hasExtra("CouponMessage")) {
		    	couponMessage = data.getStringExtra("CouponMessage");
		    }
			
			// Fire the alert
	        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.dialog_coupon_title); 
            // Without a "CouponMessage" extra, the dialog shows the default coupon message
            // resource instead.
            if (couponMessage == null) {
            	dialog.setMessage(R.string.dialog_coupon_message);
            } else {
            	dialog.setMessage(couponMessage);
            }
	        // Close button
	        dialog.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		// Do nothing. The dialog will be dismissed automatically.
	        	}
        	});
	        
	        
	        // Copy button
	        dialog.setNegativeButton(R.string.button_copy, new DialogInterface.OnClickListener(){
	            @SuppressLint("NewApi")
				public void onClick(DialogInterface dialog, int whichButton){
	            	// Before Honeycomb only android.text.ClipboardManager is available; from
	            	// Honeycomb on, the content ClipboardManager is used with ClipData, which is
	            	// why the listener is annotated NewApi.
	            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	                    ClipboardManager cbManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
	                    cbManager.setText(couponCode);
	            	} else {
	            		android.content.ClipboardManager cbManager = (android.content.ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
	            		ClipData cbData = ClipData.newPlainText("CouponCode",couponCode);
	            		cbManager.setPrimaryClip(cbData);
	            	}
	                Toast.makeText(context, R.string.dialog_coupon_copied, Toast.LENGTH_LONG).show();
	            }
	        });
	        // show returns immediately without waiting for a button, so the extras are removed
	        // while the dialog is still open. The Copy button keeps working because couponCode was
	        // already captured in a final local.
	        dialog.show();
	     
	        // Remove the coupon extras so the same coupon is not shown again for this intent.
	        data.removeExtra("CouponCode");
	        data.removeExtra("CouponMessage");
		}
	}
}
