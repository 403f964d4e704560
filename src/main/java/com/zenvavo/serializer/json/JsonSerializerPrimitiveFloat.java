/*
 * Converts a JSON value to Float: strings are parsed, any Number is converted, and any other class
 * raises a SerializerException that names it.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

public class JsonSerializerPrimitiveFloat extends AbstractJsonSerializerPrimitive
{
	//
	// Constructors
	//
	public JsonSerializerPrimitiveFloat()
	{
		mClasses = new Class[]
								{
								Float.class, float.class,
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
				return(Float.valueOf((String)data));
			}
			if(data instanceof Number)
			{
				// A double beyond float range, such as 1e40, becomes Infinity, and precision can
				// be lost.
				return(Float.valueOf(((Number)data).floatValue()));
			}
		}catch(Exception e){throw new SerializerException(e);}
		throw(new SerializerException("class="+data.getClass().getSimpleName()));
	}
}
