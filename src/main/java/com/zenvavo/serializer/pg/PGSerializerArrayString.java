package com.zenvavo.serializer.pg;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;
import com.zenvavo.serializer.utils.PostgresSyntax;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * PostgreSQL {@link AbstractSerializer} for String arrays
 * <br> Elements are appended unquoted, {@code null} elements are written as {@code null}
 *
 */
@SuppressWarnings("unchecked")
public class PGSerializerArrayString extends AbstractSerializer {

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
			// A null element goes through append(Object), which writes the four characters null.
			strTarget.append(Array.get(data, i));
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
			// As in PGSerializerArrayObject, unquoted NULL entries are dropped by the split and
			// quoted entries keep their backslash escapes.
			ArrayList<char[]> listEntries = PostgresSyntax.splitSingleDimensionArray((char[]) data);
			final int nSize = listEntries.size();
			String[] arrayTarget = new String[nSize];
			for (int i = 0; i < nSize; i++) {
				arrayTarget[i] = String.valueOf(listEntries.get(i));
			}
			return arrayTarget;
		}
		catch (Exception e) {
			throw new SerializerException(e);
		}
	}
}
