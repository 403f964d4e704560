/*
 * Converts object arrays to and from PostgreSQL array text. serialize wraps each element, as
 * rendered by mSerializer, in braces with comma separators, and deserialize splits the text into
 * entries and hands each to mSerializer with the array's component type.
 */
package com.zenvavo.serializer.pg;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;
import com.zenvavo.serializer.utils.PostgresSyntax;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * PostgreSQL {@link AbstractSerializer}
 *
 */
@SuppressWarnings("unchecked")
public class PGSerializerArrayObject extends AbstractSerializer {

	/**
	 * Constructor
	 */
	{
		mClasses = new Class[] { Object[].class };
	}

	@Override
	public String serialize(Object data) throws com.zenvavo.serializer.exception.SerializerException {

		// An empty array skips the loop and yields {}.
		Object[] arrayData = (Object[]) data;
		StringBuilder strBuffer = new StringBuilder(BUFFER_SIZE);

		strBuffer.append(PGSerializer.STRUCTURAL_ARRAY_OPEN);
		for (int i = 0; i < arrayData.length; i++) {
			strBuffer.append(mSerializer.serialize(arrayData[i]));
			// No separator follows the last element.
			if (i != arrayData.length - 1) {
				strBuffer.append(PGSerializer.STRUCTURAL_VALUE_SEPARATOR);
			}
		}
		strBuffer.append(PGSerializer.STRUCTURAL_ARRAY_CLOSE);

		return strBuffer.toString();
	}

	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException {
		try {
			// Unquoted NULL entries stay null at their place, so {1,NULL,3} yields a three-element
			// array.
			ArrayList<char[]> listEntries = PostgresSyntax.splitSingleDimensionArray((char[]) data, true);
			final int nSize = listEntries.size();
			// returnType must be an array class, since its component type sets both the element
			// class and the type passed on for each entry.
			Object arrayTarget = Array.newInstance(returnType.getComponentType(), nSize);
			for (int i = 0; i < nSize; i++) {
				Array.set(arrayTarget, i, mSerializer.deserialize(returnType.getComponentType(), listEntries.get(i)));
			}
			return arrayTarget;
		}
		catch (Exception e) {
			// A bad cast, a malformed array text or an element that fails to deserialize all
			// surface as SerializerException.
			throw new SerializerException(e);
		}
	}

}
