package org.zenvavo.commons.utils;

import java.util.Properties;

public class PropertiesSubstitution extends Properties
{
	// ✠------------------------------------------------------------------------------------------
	// constants
	protected static final String TAG_START = "${";
	protected static final String TAG_END = "}";

	// property substitution: a ${variable} inside a value is replaced with the value of that property
	// ✠------------------------------------------------------------------------------------------
	public PropertiesSubstitution ()
	{
	}
	// ✠------------------------------------------------------------------------------------------
	public PropertiesSubstitution ( Properties defaults )
	{
		super ( defaults );
	}
	// ✠------------------------------------------------------------------------------------------
	@Override
	public String getProperty ( String key )
	{
		// Every ${name} is replaced, e.g. a=x/${b}/${b} with b=y gives "x/y/y". The substituted
		// value is read raw, so tags inside it stay as written. An unknown name leaves its tag
		// unchanged.
		String strProperty = super.getProperty ( key );
		if (strProperty != null)
		{
			int nIndexStart = strProperty.indexOf ( TAG_START );
			while (nIndexStart != -1)
			{
				// The closing brace is searched from the tag start, so an earlier "}" is ignored.
				int nIndexEnd = strProperty.indexOf ( TAG_END, nIndexStart );
				if (nIndexEnd == -1)
					break;
				String strVariable = strProperty.substring ( TAG_START.length () + nIndexStart, nIndexEnd );
				String strSubstitution = super.getProperty ( strVariable );
				if (strSubstitution != null)
				{
					strProperty = strProperty.substring ( 0, nIndexStart ) + strSubstitution
							+ strProperty.substring ( nIndexEnd + 1 );
					nIndexEnd = nIndexStart + strSubstitution.length () - 1;
				}
				// The search goes on after the tag or after the value put in its place.
				nIndexStart = strProperty.indexOf ( TAG_START, nIndexEnd + 1 );
			}
		}
		return strProperty;
	}
	// ✠------------------------------------------------------------------------------------------
}
