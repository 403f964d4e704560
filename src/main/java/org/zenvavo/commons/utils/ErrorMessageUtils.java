/*
 * Looks up a text message for a numeric code in resource bundles registered at run time.
 * addMessageFiles appends bundle base names to one static list; getCodeMessage walks that list
 * from the newest entry back to the oldest and returns the first match. It returns null when no
 * bundle has the code or nothing was registered.
 */
package org.zenvavo.commons.utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

public class ErrorMessageUtils
{
	// ✠------------------------------------------------------------------------------------------
	protected static ArrayList<String> sListMessageFiles = null;
	// ✠------------------------------------------------------------------------------------------
	public static void addMessageFiles ( String... aMessageFiles )
	{
		// The list is created on the first registration, so until then every lookup returns null.
		if (sListMessageFiles == null)
			sListMessageFiles = new ArrayList<String> ();
		for ( String strMessageFile : aMessageFiles )
			sListMessageFiles.add ( strMessageFile );
	}
	// ✠------------------------------------------------------------------------------------------
	public static String getCodeMessage ( int nCode )
	{
		return getCodeMessage ( nCode, Locale.getDefault () );
	}
	// ✠------------------------------------------------------------------------------------------
	public static String getCodeMessage ( int nCode, Locale currentLocale )
	{
		// message files added last take precedence
		if (sListMessageFiles != null)
			for ( int i = sListMessageFiles.size () - 1; i >= 0; i-- )
			{
				// A null result means this bundle lacked the code, so the loop falls back to the
				// next older file.
				String strMessage = getCodeMessage ( nCode, currentLocale, sListMessageFiles.get ( i ) );
				if (strMessage != null) { return strMessage; }
			}
		return null;
	}
	// ✠------------------------------------------------------------------------------------------
	public static String getCodeMessage ( int nCode, Locale currentLocale, String strMessageFile )
	{
		// Read LanguageFile
		String strMessage = null;
		try
		{
			// The key is the code in decimal, e.g. code 404 reads key "404"; a missing bundle or
			// key throws, which the catch turns into null.
			ResourceBundle mapMessages = ResourceBundle.getBundle ( strMessageFile, currentLocale );
			strMessage = mapMessages.getString ( String.valueOf ( nCode ) );
		}
		catch (Exception e)
		{ // no action
		}
		return strMessage;
	}
	// ✠------------------------------------------------------------------------------------------
}
