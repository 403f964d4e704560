/*
 * Writes a value as its toString, e.g. 42 as 42; AbstractBaseSerializer catches null before
 * dispatching here.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

public abstract class AbstractJsonSerializerPrimitive extends AbstractSerializer {
	
	@Override
	public String serialize(Object data) throws SerializerException {
		return data.toString();
	}

}
