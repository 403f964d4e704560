/*
 * Converts a JSON value to Double: strings are parsed, any Number is widened or converted, and any
 * other class raises a SerializerException that names it.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

public class JsonSerializerPrimitiveDouble extends AbstractJsonSerializerPrimitive
{
	//
	// Constructors
	//
	public JsonSerializerPrimitiveDouble()
	{
		mClasses = new Class[]
								{
								Double.class, double.class,
								};
	}
	
	//
	// AbstractSerializer
	//
	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException
	{
		try{
			if(data.getClass() == String.class)
			{
				// Accepts forms such as "1e3", which gives 1000.0, and "NaN"; malformed text is
				// wrapped by the catch.
				return(Double.valueOf((String)data));
			}
			if(data instanceof Number)
			{
				return(Double.valueOf(((Number)data).doubleValue()));
			}
		}catch(Exception e){throw new SerializerException(e);}
		throw(new SerializerException("class="+data.getClass().getSimpleName()));
	}
}
