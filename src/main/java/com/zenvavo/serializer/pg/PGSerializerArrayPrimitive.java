package com.zenvavo.serializer.pg;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

import java.lang.reflect.Array;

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
		// Array.get boxes each element and append uses its toString, so 1.0 becomes "1.0".
		mClasses = new Class[] { int[].class, long[].class, double[].class };
	}

	@Override
	public String serialize(Object data) throws com.zenvavo.serializer.exception.SerializerException {

		final int nSize = Array.getLength(data);
		if (nSize == 0) {
			return PGSerializer.STRUCTURAL_EMPTY_ARRAY;
		}

		// Only a starting capacity; the builder grows when longer numbers need more room.
		StringBuilder strTarget = new StringBuilder(nSize * 20); // TODO CONSTANT

		strTarget.append(PGSerializer.STRUCTURAL_ARRAY_OPEN);
		for (int i = nSize - 1; i >= 0; i--) {
			strTarget.append(Array.get(data, i));
			if (i > 0) {
				strTarget.append(PGSerializer.STRUCTURAL_VALUE_SEPARATOR);
			}
		}
		strTarget.append(PGSerializer.STRUCTURAL_ARRAY_CLOSE);

		return strTarget.toString();
	}

	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException {
		// TODO implement
		return null;
	}
}
