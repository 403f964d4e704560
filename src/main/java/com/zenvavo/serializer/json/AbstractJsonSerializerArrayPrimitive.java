/*
 * Writes an array as a JSON array by joining each element's toString with commas: int[]{1,2,3}
 * becomes [1,2,3], and an empty array becomes [].
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

import java.lang.reflect.Array;

public abstract class AbstractJsonSerializerArrayPrimitive extends AbstractSerializer {

	@Override
	public String serialize(Object data) throws SerializerException {

		String string;

		int length = Array.getLength(data);
		if (length == 0) {
			string = JsonSerializer.STRUCTURAL_EMPTY_ARRAY;
		} else {

			StringBuilder buffer = new StringBuilder(length * 20);

			buffer.append(JsonSerializer.STRUCTURAL_ARRAY_OPEN);

			// Breaking after the last element avoids a trailing comma; for length 3 the loop
			// appends items 0, 1 and 2 with two commas.
			for (int i = 0; true; i++) {
				buffer.append(Array.get(data, i).toString());
				if (i >= length - 1) {
					break;
				}
				buffer.append(JsonSerializer.STRUCTURAL_VALUE_SEPARATOR);
			}

			buffer.append(JsonSerializer.STRUCTURAL_ARRAY_CLOSE);

			string = buffer.toString();
		}

		return string;
	}

}
