/*
 * Pauses the current thread and measures the spacing between events through a static timestamp of
 * the last call. getSleepTime returns the wait needed to keep calls nDistanceInMs apart, and sleep
 * pauses for it.
 */
package org.zenvavo.commons.utils;

public class SleepUtils
{
	// ✠------------------------------------------------------------------------------------------
	protected static long sLastEvent = 0;
	// ✠------------------------------------------------------------------------------------------
	// ✠------------------------------------------------------------------------------------------
	public static boolean sleep ( long nSleepInMs )
	{
		boolean bSuccess = false;
		// Zero or negative times return false without pausing.
		if (nSleepInMs > 0)
			try
			{
				Thread.sleep ( nSleepInMs );
				bSuccess = true;
			}
			catch (Exception e)
			{
				Thread.currentThread ().interrupt ();
			}
		return bSuccess;
	}
	// ✠------------------------------------------------------------------------------------------
	public static long getSleepTime ( long nDistanceInMs )
	{
		long nNow = System.currentTimeMillis ();
		// Example: distance 100 with 30 ms since the last call gives 70.
		long nSleep = nDistanceInMs - (nNow - sLastEvent);
		sLastEvent = nNow;
		return nSleep;
	}
	// ✠------------------------------------------------------------------------------------------
}
