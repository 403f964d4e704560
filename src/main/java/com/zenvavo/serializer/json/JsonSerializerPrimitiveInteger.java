/*
 * Converts a JSON value to Integer: strings are parsed as decimal, any Number is narrowed, and any
 * other class raises a SerializerException that names it.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

public class JsonSerializerPrimitiveInteger extends AbstractJsonSerializerPrimitive
{
	//
	// Constructors
	//
	public JsonSerializerPrimitiveInteger()
	{
		mClasses = new Class[]
								{
								Integer.class, int.class,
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
				return(Integer.valueOf((String)data));
			}
			if(data instanceof Number)
			{
				// Drops the fraction and the high bits: 3.9 gives 3, and the Long 4294967297 gives
				// 1.
				return(Integer.valueOf(((Number)data).intValue()));
			}
		}catch(Exception e){throw new SerializerException(e);}
		throw(new SerializerException("class="+data.getClass().getSimpleName()));
	}
}
