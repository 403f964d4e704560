/*
 * Handles the push events Urban Airship broadcasts to the app. An opened notification becomes a
 * launch of MainActivity that carries the push's extras, while a received push and a finished
 * registration are only logged. Nothing runs at all when BuildConstants.URBANAIRSHIP is off.
 */
package com.valralin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;
import com.valralin.android.activity.MainActivity;
import com.valralin.android.tools.BuildConstants;
import com.valralin.android.tools.Logger;

/**
 * Receives the push events of Urban Airship (registered by UrbanAirshipUtils). Opening a
 * notification brings MainActivity forward with the push's extras ("DealId", "CouponCode",
 * "CouponMessage", "PositionCategoryId") and the MainActivity.EXTRA_IS_PUSH marker; a running
 * MainActivity gets them in onNewIntent.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!BuildConstants.URBANAIRSHIP) {
			return;
		}

		String action = intent.getAction();
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent launch = new Intent(context, MainActivity.class);
			if (intent.getExtras() != null) {
				launch.putExtras(intent.getExtras());
			}
			// Only the presence of the extra is checked, not its value.
			launch.putExtra(MainActivity.EXTRA_IS_PUSH, true);
			// NEW_TASK is required when starting an activity from a receiver's context. SINGLE_TOP
			// with CLEAR_TOP removes any activities above an existing MainActivity and hands it
			// this intent instead of creating a second instance.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(launch);
		} else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			Logger.d(this, "Push received: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
		} else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			Logger.d(this, "Push registration finished, APID: " + intent.getStringExtra(PushManager.EXTRA_APID));
		}
	}
}
