package com.zenvavo.serializer.pg;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;
import com.zenvavo.serializer.utils.PostgresSyntax;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * PostgreSQL {@link AbstractSerializer} for String arrays
 * <br> Elements are quoted and escaped where PostgreSQL needs it, {@code null} elements are written as {@code NULL}
 *
 */
@SuppressWarnings("unchecked")
public class PGSerializerArrayString extends AbstractSerializer {

	/** An element PostgreSQL reads as written: no whitespace, braces, quotes, commas or backslashes. */
	private static final Pattern PATTERN_UNQUOTED = Pattern.compile("[^\\s{}\",\\\\]+");
	/** A backslash escape inside a quoted element; the escaped character is group 1. */
	private static final Pattern PATTERN_ESCAPE = Pattern.compile("(?s)\\\\(.)");

	/**
	 * Constructor
	 */
	{
		// Registers this serializer for String[] values only.
		mClasses = new Class[] { String[].class };
	}

	@Override
	public String serialize(Object data) throws com.zenvavo.serializer.exception.SerializerException {

		final int nSize = Array.getLength(data);
		if (nSize == 0) {
			return PGSerializer.STRUCTURAL_EMPTY_ARRAY;
		}

		// Starting capacity only; longer elements make the builder grow.
		StringBuilder strTarget = new StringBuilder(nSize * 20); // TODO CONSTANT

		strTarget.append(PGSerializer.STRUCTURAL_ARRAY_OPEN);
		for (int i = 0; i < nSize; i++) {
			final String strEntry = (String) Array.get(data, i);
			if (strEntry == null) {
				strTarget.append(PostgresSyntax.NULL);
			}
			else if (PATTERN_UNQUOTED.matcher(strEntry).matches() && !strEntry.equalsIgnoreCase("NULL")) {
				strTarget.append(strEntry);
			}
			else {
				strTarget.append('"').append(strEntry.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			if (i < nSize - 1) {
				strTarget.append(PGSerializer.STRUCTURAL_VALUE_SEPARATOR);
			}
		}
		strTarget.append(PGSerializer.STRUCTURAL_ARRAY_CLOSE);

		return strTarget.toString();
	}

	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException {
		try {
			// Unquoted NULL entries stay null at their place; the split keeps backslash escapes,
			// which are undone below.
			ArrayList<char[]> listEntries = PostgresSyntax.splitSingleDimensionArray((char[]) data, true);
			final int nSize = listEntries.size();
			String[] arrayTarget = new String[nSize];
			for (int i = 0; i < nSize; i++) {
				arrayTarget[i] = listEntries.get(i) == null ? null : PATTERN_ESCAPE.matcher(String.valueOf(listEntries.get(i))).replaceAll("$1");
			}
			return arrayTarget;
		}
		catch (Exception e) {
			throw new SerializerException(e);
		}
	}
}
