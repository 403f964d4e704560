/*
 * Stand-in for the Urban Airship SDK's PushManager (com.urbanairship.push), APID era. It
 * registers with no push service: it keeps the enabled flag, the tags and the intent receiver
 * class in fields and logs each call. The action and extra names are the SDK's.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

	private static final String TAG = "PushManager";

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";

	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";

	private static final PushManager sShared = new PushManager();

	private boolean mPushEnabled;
	private Class<? extends BroadcastReceiver> mIntentReceiver;
	private final Set<String> mTags = new HashSet<String>();

	public static PushManager shared() {
		return sShared;
	}

	public static void enablePush() {
		sShared.mPushEnabled = true;
		Log.i(TAG, "enablePush() enabled=" + sShared.mPushEnabled);
	}

	public static void disablePush() {
		sShared.mPushEnabled = false;
		Log.i(TAG, "disablePush() enabled=" + sShared.mPushEnabled);
	}

	/**
	 * Null: the stand-in never registers, and the SDK answers null before its first registration.
	 */
	public String getAPID() {
		return null;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		mIntentReceiver = receiver;
		Log.i(TAG, "setIntentReceiver(" + mIntentReceiver.getName() + ")");
	}

	/**
	 * A copy, as in the SDK: changes reach the manager only through setTags.
	 */
	public Set<String> getTags() {
		return new HashSet<String>(mTags);
	}

	public void setTags(Set<String> tags) {
		mTags.clear();
		mTags.addAll(tags);
		Log.i(TAG, "setTags(" + mTags + ")");
	}
}
