/*
 * Reports which networks are connected, by type name, and whether any is.
 */
package com.valralin.android.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkUtils
{
	public static boolean isNetworkConnected(Context context)
	{
		String[] connections = getNetworkConnections(context);
		return connections.length > 0;
	}

	public static String[] getNetworkConnections(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ArrayList<String> result = new ArrayList<String>();
		// Each connected network adds its type name, for example WIFI; with none connected the
		// array is empty and isNetworkConnected returns false.
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		for (int i = 0; i < infos.length; i++)
		{
			if (infos[i].isConnected())
			{
				result.add(infos[i].getTypeName());
			}
		}
		String[] array = new String[result.size()];
		return result.toArray(array);
	}
}
