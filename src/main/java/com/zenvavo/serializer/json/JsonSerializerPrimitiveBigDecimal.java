/*
 * Converts a JSON value to BigDecimal only from its string form; any other data class, such as a
 * Number, raises a SerializerException with no message.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import java.math.BigDecimal;

public class JsonSerializerPrimitiveBigDecimal extends AbstractJsonSerializerPrimitive
{
	
	//
	// Constructors
	//
	public JsonSerializerPrimitiveBigDecimal()
	{
		mClasses = new Class[]
								{
								// keine Primitiven
								BigDecimal.class,
								};
	}

	
	//
	// AbstractSerializer
	//
	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException
	{
		if(data.getClass() != String.class)
		{
			throw(new SerializerException());
		}
		// Malformed text makes the constructor throw NumberFormatException, which leaves this
		// method unwrapped.
		return(new BigDecimal((String)data));
	}

}
