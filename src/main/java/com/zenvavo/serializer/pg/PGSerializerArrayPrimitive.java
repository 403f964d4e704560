/*
 * Converts int, long and double arrays to and from PostgreSQL array text. serialize reads each
 * element through reflection and writes it between braces with commas, so new int[]{1,2,3} gives
 * {1,2,3}; deserialize splits the text and parses each entry by the array's component type.
 */
package com.zenvavo.serializer.pg;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;
import com.zenvavo.serializer.utils.PostgresSyntax;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * PostgreSQL {@link AbstractSerializer} for primitive arrays
 *
 */
@SuppressWarnings("unchecked")
public class PGSerializerArrayPrimitive extends AbstractSerializer {

	/**
	 * Constructor
	 */
	{
		mClasses = new Class[] { int[].class, long[].class, double[].class };
	}

	@Override
	public String serialize(Object data) throws com.zenvavo.serializer.exception.SerializerException {

		// Array.getLength works on any array type, so one path covers all three registered
		// classes.
		final int nSize = Array.getLength(data);
		if (nSize == 0) {
			return PGSerializer.STRUCTURAL_EMPTY_ARRAY;
		}

		// Only a starting capacity: three elements reserve 60 characters, and the builder grows
		// past that as needed.
		StringBuilder strTarget = new StringBuilder(nSize * 20); // TODO CONSTANT

		strTarget.append(PGSerializer.STRUCTURAL_ARRAY_OPEN);
		for (int i = 0; i < nSize; i++) {
			// Array.get boxes the value, so the text is the boxed toString, e.g. 2.5 for a double.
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
			// Unquoted NULL entries are dropped by the split, as a primitive array holds no null.
			ArrayList<char[]> listEntries = PostgresSyntax.splitSingleDimensionArray((char[]) data);
			final int nSize = listEntries.size();
			final Class<?> componentType = returnType.getComponentType();
			Object arrayTarget = Array.newInstance(componentType, nSize);
			for (int i = 0; i < nSize; i++) {
				String strEntry = String.valueOf(listEntries.get(i));
				// Any component type other than double or long falls to Integer.parseInt; an entry
				// that is not a valid number for the type, e.g. 1.5 in an int array, throws
				// NumberFormatException, which is wrapped below.
				if (componentType == double.class) {
					Array.setDouble(arrayTarget, i, Double.parseDouble(strEntry));
				}
				else if (componentType == long.class) {
					Array.setLong(arrayTarget, i, Long.parseLong(strEntry));
				}
				else {
					Array.setInt(arrayTarget, i, Integer.parseInt(strEntry));
				}
			}
			return arrayTarget;
		}
		catch (Exception e) {
			throw new SerializerException(e);
		}
	}
}
