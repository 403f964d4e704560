package com.valralin.android.tools;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MMediaUtils {
	private static final String URL_BASE = "http://cvt.mydas.mobi/handleConversion";
	private static final String SIGN_PARAMETERS = "?";
	private static final String SIGN_SEPARATOR_PARAMETER = "&";
	private static final String SIGN_ASSIGN_VALUE = "=";

	private static final String PARAMETER_IP_ADDRESS = "uip";
	private static final String PARAMETER_ADVERTISE_ID = "hdid";
	private static final String PARAMETER_APP_TRACKING_ID = "goalid";

	private static final String IP_ADDRESS = "203.0.113.10";

	private static LocationValet locationValet;
	
	/**
	 * Parameters come out in HashMap order, not insertion order. The first gets "?" and the rest
	 * "&". Values are not encoded, goalid is the country's Millennial Media goal id, and a null
	 * hdid appends "null".
	 */
	public static String getURLServerToServer(Context context) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAMETER_APP_TRACKING_ID, CountryUtils.getMillennialMediaGoalId());
		parameters.put(PARAMETER_ADVERTISE_ID, getHDID(context));
		parameters.put(PARAMETER_IP_ADDRESS, IP_ADDRESS);

		StringBuilder urlServerToServer = new StringBuilder(URL_BASE);
		Boolean isPrefix = true;
		
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (isPrefix) {
				urlServerToServer.append(SIGN_PARAMETERS);
			} else {
				urlServerToServer.append(SIGN_SEPARATOR_PARAMETER);
			}
			urlServerToServer.append(entry.getKey())
					.append(SIGN_ASSIGN_VALUE).append(entry.getValue());

			isPrefix = false;
		}

		return urlServerToServer.toString();

	}

	/**
	 * Returns null when ANDROID_ID is absent or a digest fails. Otherwise the result is "mmh_",
	 * the MD5 of the id, "_", then its SHA1, both in upper-case hex.
	 */
	private static String getHDID(Context context) {
		String hdid = null;
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (androidId != null) {
			StringBuilder hdidBuilder = new StringBuilder("mmh_");

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] arrayByte = md.digest(androidId.getBytes());

				hdidBuilder.append(
						toHexString(arrayByte))
						.append("_");

				md = MessageDigest.getInstance("SHA1");

				hdidBuilder.append(toHexString(md.digest(androidId.getBytes())));
			} catch (Exception ex) {
				return hdid;
			}

			hdid = hdidBuilder.toString();
		}

		return hdid;
	}

	private static String toHexString(byte[] arrayByte) {
		// Two hex digits a byte, so the digest is safe in the unencoded URL.
		return Utils.toHex(arrayByte).toUpperCase(Locale.ROOT);
	}
	
	public static final void initialize(Context context)
	{
		// The SDK is initialized before the conversion is tracked.
		MMSDK.initialize(context);
        MMSDK.trackConversion(context, CountryUtils.getMillennialMediaGoalId());
	}
	
	/**
	 * Created once and reused. The first caller's context is kept, and each better location found
	 * is passed to MMRequest.
	 */
	private static LocationValet getLocationValet(Context context)
	{
		if (locationValet == null)
		{
			locationValet = new LocationValet(context, new LocationValet.ILocationValetListener()
			{
				
				public void onBetterLocationFound(Location userLocation)
				{
					MMRequest.setUserLocation(userLocation);
				}
			});
		}
		return locationValet;
	}
	
	public static void startAcquire(Context context)
	{
		if(!getLocationValet(context).startAcquire(true))
		{
			// Logger.d discards messages, so a failed start leaves no trace.
			Logger.d("Unable to start acquiring location, do you have the permissions declared?");
		}
	}
	
	public static void stopAcquire(Context context)
	{
		getLocationValet(context).stopAcquire();
	}
}
